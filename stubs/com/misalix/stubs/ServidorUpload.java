/*
 * STAND-IN (stubs/): sustituye al servidor de upload de Misalix (un servlet), que no
 * se puede obtener. Servidor HTTP pequeño sobre com.sun.net.httpserver que habla lo
 * mismo que Uploader: guarda cada parte, comprueba su hash, rehace el fichero con la
 * última parte y responde con el Response del proyecto.
 * Uso: java -cp "target/classes:target/lib/*" com.misalix.stubs.ServidorUpload <puerto> <carpeta>
 */
package com.misalix.stubs;

import com.misalix.uploadcore.Uploader;
import com.misalix.uploadcore.file.FileSplitter;
import com.misalix.uploadcore.file.IOUtils;
import com.misalix.uploadcore.xml.Response;
import com.misalix.uploadcore.xml.Status;
import com.misalix.uploadcore.xml.UploadInfo;
import com.sis.firma.core.hash.HashUtil;
import com.sis.firma.core.hash.excepciones.generacionHashKOException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Hashtable;
import java.util.regex.Pattern;

/**
 * Servidor de upload: cada upload se guarda en su carpeta, <carpeta>/<idFile>/.
 */
public class ServidorUpload implements HttpHandler {

	private File carpeta;

	private long ultimoId = System.currentTimeMillis();

	public ServidorUpload(File carpeta) {
		this.carpeta = carpeta;
	}

	public static void main(String[] args) throws IOException {
		arrancar(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("Servidor de upload en el puerto " + args[0] + ", ficheros en " + new File(args[1]).getAbsolutePath());
	}

	/**
	 * Arranca el servidor en el puerto (0: uno libre) con la carpeta de recepción.
	 * 
	 * @param puerto
	 * @param carpeta
	 * @return HttpServer
	 * @throws IOException
	 */
	public static HttpServer arrancar(int puerto, File carpeta) throws IOException {
		HttpServer servidor = HttpServer.create(new InetSocketAddress(puerto), 0);
		servidor.createContext("/", new ServidorUpload(carpeta));
		servidor.start();
		return servidor;
	}

	/**
	 * Recibe una parte: la guarda, comprueba los hash y responde.
	 */
	public synchronized void handle(HttpExchange intercambio) throws IOException {
		Hashtable parametros = new Hashtable();
		String[] pares = intercambio.getRequestURI().getRawQuery().split("&");
		for (int i = 0; i < pares.length; i++) {
			int igual = pares[i].indexOf('=');
			parametros.put(pares[i].substring(0, igual), URLDecoder.decode(pares[i].substring(igual + 1), "UTF-8"));
		}
		String fileName = (String) parametros.get("fileName");
		String fileNameUploaded = (String) parametros.get("fileNameUploaded");
		String part = (String) parametros.get("part");
		String total = (String) parametros.get("total");
		String ghash = (String) parametros.get("ghash");

		String idFile = (String) parametros.get("idupload");
		if (Uploader.ID_UPLOAD_INICIAL.equals(idFile)) {
			idFile = String.valueOf(++ultimoId);
		}
		File carpetaUpload = new File(carpeta, idFile);
		carpetaUpload.mkdirs();
		File parte = new File(carpetaUpload, fileNameUploaded);
		IOUtils.copyFile(intercambio.getRequestBody(), new FileOutputStream(parte), true);
		System.out.println("Recibida la parte " + part + " de " + total + " de " + fileName + " ("
				+ fileNameUploaded + ", " + parte.length() + " bytes) en " + carpetaUpload.getPath());

		String error = null;
		try {
			if (!HashUtil.hashFileSHA1(parte.getPath()).equals(parametros.get("hashFile"))) {
				error = "El hash de la parte " + fileNameUploaded + " no coincide";
			} else if (part.equals(total)) {
				File fichero = parte;
				if (fileNameUploaded.matches(Pattern.quote(fileName) + "\\.part\\d{5}")) {
					String nombre = new FileSplitter().joinSplitFile(fileNameUploaded,
							carpetaUpload.getPath(), carpetaUpload.getPath(), true);
					fichero = new File(carpetaUpload, nombre);
				}
				if (ghash != null && !HashUtil.hashFileSHA1(fichero.getPath()).equals(ghash)) {
					error = "El hash global de " + fileName + " no coincide con el del fichero rehecho";
				} else {
					System.out.println("Fichero " + fileName + " rehecho (" + fichero.length() + " bytes): " + fichero.getPath());
				}
			}
		} catch (generacionHashKOException e) {
			error = "No se pudo calcular el hash: " + e.getMessage();
		}
		if (error != null) {
			System.out.println("Error: " + error);
		}

		Status status = new Status();
		status.setStatusCode(error == null ? Uploader.CODIGO_UPLOAD_OK : Uploader.CODIGO_ERROR_UPLOAD);
		status.setStatusText(error == null ? "Parte " + part + " de " + total + " recibida" : error);
		UploadInfo uploadInfo = new UploadInfo();
		uploadInfo.setIdFile(idFile);
		uploadInfo.setFileName(fileName);
		uploadInfo.setPart(part);
		uploadInfo.setTotal(total);

		intercambio.sendResponseHeaders(200, 0);
		ObjectOutputStream salida = new ObjectOutputStream(intercambio.getResponseBody());
		salida.writeObject(new Response(status, uploadInfo).toString());
		salida.close();
	}
}
