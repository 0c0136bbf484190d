/*
 * STAND-IN (stubs/): excepción de la librería de firma del fabricante
 * (com.sis.firma.core.hash), que no se puede obtener.
 */
package com.sis.firma.core.hash.excepciones;

/**
 * Excepcion lanzada cuando no se puede generar el hash de un fichero.
 */
public class generacionHashKOException extends Exception {

	public generacionHashKOException(String msg) {
		super(msg);
	}

}
