/*
 * Provides the fixtures the tests share. escribir fills a Properties with a complete daemon
 * configuration, stores it as misalixDaemoIni.properties relative to the JVM's working directory
 * and returns it, so tests can compare it with what is read back later. crearFichero writes
 * reproducible pseudo-random content of a chosen size.
 */
package com.misalix;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Properties;
import java.util.Random;

/**
 * Ficheros de las pruebas: la configuración, escrita en su carpeta de trabajo (target/pruebas), y los PDF.
 */
public class Ajustes {

	/**
	 * Only the scanner folder, the temporary folder and the server URL vary between calls. Each
	 * call overwrites the configuration written by the previous test.
	 */
	public static Properties escribir(File escaner, File temporal, String servidor) throws IOException {
		Properties p = new Properties();
		p.setProperty("Activo", "SI");
		p.setProperty("Log", "SI");
		p.setProperty("DirectorioScaner", escaner.getAbsolutePath());
		p.setProperty("RutaCarpetaTemp", temporal.getAbsolutePath());
		p.setProperty("Periodicidad", "1");
		p.setProperty("TamanoMaximoFichero", "1000");
		p.setProperty("MaxDiasFicherosTemporales", "2");
		p.setProperty("ServidorUpload", servidor);
		p.setProperty("Colegio", "COLEGIO01");
		p.setProperty("Usuario", "usuario");
		p.setProperty("MailAviso", "aviso@misalix.es");
		p.setProperty("Firma", "NO");
		p.setProperty("RutaPKCS12", "certificado.p12");
		p.setProperty("IpServerActualizacion", "localhost");
		p.setProperty("PuertoServerActualizacion", "8081");
		p.setProperty("AlmacenCertificados", "almacen.jks");
		p.setProperty("PasswordAlmacen", "changeit");
		OutputStream os = new FileOutputStream("misalixDaemoIni.properties");
		p.store(os, null);
		os.close();
		return p;
	}

	/** Escribe en el fichero tantos bytes al azar como se pidan y los devuelve. */
	public static byte[] crearFichero(File fichero, int tamano) throws IOException {
		byte[] datos = new byte[tamano];
		// Seeding Random with the size means two calls with the same tamano always produce
		// identical bytes.
		new Random(tamano).nextBytes(datos);
		Files.write(fichero.toPath(), datos);
		return datos;
	}
}
