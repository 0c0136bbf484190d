/*
 * String keys and fixed values shared by the daemon; the last group sets where Log writes, when it
 * rotates and how log file names are built.
 */
package com.misalix.daemon;

/**
* CONSTANTES DEL DAEMON DE LA APLICACION
*
*/

public class Constantes {
	public static final String ACTIVO = "Activo";
	public static final String DIRECTORIO_SCANER = "DirectorioScaner";
	public static final String PERIODO = "Periodicidad";
	public static final String FIRMA = "Firma";
	public static final String PUERTO_SERVER_ACTUALIZACION = "PuertoServerActualizacion";
	public static final String LOG = "Log";
	public static final String RUTAPKCS12 = "RutaPKCS12";
	public static final String TAMANO_FICHERO = "TamanoMaximoFichero";
	public static final String MAIL_AVISO = "MailAviso";
	public static final String IP_SERVER_ACTUALIZACION = "IpServerActualizacion";
	public static final String COLEGIO = "Colegio";
	public static final String SERVIDOR_UPLOAD = "ServidorUpload";
	public static final String OFICINA = "Oficina";
	public static final String USUARIO = "Usuario";
	public static final String ALMACEN_CERTIFICADOS = "AlmacenCertificados";
	public static final String PASSWORD_ALMACEN = "PasswordAlmacen";
	
	public static final String MAX_DIAS_FICHEROS_TEMPORALES = "MaxDiasFicherosTemporales";
	public static final String RUTA_CARPETA_TEMPORALES = "RutaCarpetaTemp";
	
	/**
	 * Not final; File resolves this relative folder against the process working directory.
	 */
	public static String NOMBRE_CARPETA_LOG = "log";
	/**
	 * 5242880 bytes is 5 × 1024 × 1024; not final, so it can be changed at runtime.
	 */
	public static long TAMANO_MAXIMO = 5242880; // 5mb
	
	/**
	 * Only names starting with the general prefix are rotated, so error_ files keep growing.
	 */
	public static final String NOMBRE_LOG_ERROR = "error_";
	public static final String NOMBRE_LOG_GENERAL = "misalix";
	public static final String EXTENSION_LOG = ".log";
}
