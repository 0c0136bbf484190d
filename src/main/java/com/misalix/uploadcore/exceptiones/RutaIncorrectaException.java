package com.misalix.uploadcore.exceptiones;

/**
 * Excepcion lanzada cuando la ruta indicada para el fichero de upload no es correcta.
 * 
 *
 */
public class RutaIncorrectaException extends Exception {

}
