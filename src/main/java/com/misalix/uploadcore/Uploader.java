/*
 * Sends a list of part files to an upload server one at a time, one request per part, with the
 * part's position, the total count, the URL-encoded names, the office, the user, an upload id and
 * the part's SHA-1 hash in the query string. The request body is the part's bytes, and the reply
 * is read as one serialized String and parsed as an XML Response. A status other than the OK code
 * stops the loop, and the returned file id becomes the idupload of the next request. The fields
 * are set through a constructor or the setters before subirArrayFicheros runs. Its globalHash and
 * useGlobalFileHash values carry over to later calls on the same instance.
 */
package com.misalix.uploadcore;

import com.misalix.uploadcore.exceptiones.ServerUploadKOException;
import com.misalix.uploadcore.exceptiones.ServerUploadUrlKOException;
import com.misalix.uploadcore.xml.Response;
import com.sis.firma.core.hash.HashUtil;
import com.sis.firma.core.hash.excepciones.generacionHashKOException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;

public class Uploader {

	/**
	 * The first part always goes out with this id; every later part sends the id the server
	 * returned for the part before it.
	 */
	public final static String ID_UPLOAD_INICIAL = "0";
	/**
	 * Each reply's status code must equal this value, or the upload stops with
	 * ServerUploadKOException.
	 */
	public final static String CODIGO_UPLOAD_OK = "0";
	public final static String CODIGO_UPLOAD_OK_SIN_FIRMA= "5";
	public final static String CODIGO_ERROR_UPLOAD = "1";
	
	/**
	 * Raw list whose elements are cast to File one by one, so another element type fails with
	 * ClassCastException. The sending order is the list order, and part numbers start at 1.
	 */
	ArrayList ficheros;

	/**
	 * Used two ways: opened as a path to hash the whole file, and sent URL-encoded as the fileName
	 * parameter.
	 */
	String fileName;

	String uploaderServer;

	/**
	 * True unless the four-argument constructor sets it. An unreadable fileName turns it off for
	 * this instance, so later calls also skip the global hash.
	 */
	private boolean useGlobalFileHash = true;

	// El Global hash
	private String globalHash = "";

	/**
	 * Constructor.
	 * 
	 * @param ficherosUpload
	 * @param nombrefichero
	 * @param serverUpload
	 */
	public Uploader(ArrayList ficherosUpload, String nombrefichero,
			String serverUpload) {
		// The caller's list is stored as is, so changes the caller makes to it before the upload
		// change what gets sent.
		this.ficheros = ficherosUpload;
		this.fileName = nombrefichero;
		this.uploaderServer = serverUpload;

	}

	/**
	 * 
	 * Constructor .
	 * 
	 * @param ficherosUpload
	 * @param nombrefichero
	 * @param serverUpload
	 * @param useGlobalHash
	 */
	public Uploader(ArrayList ficherosUpload, String nombrefichero,
			String serverUpload, boolean useGlobalHash) {

		this.ficheros = ficherosUpload;
		this.fileName = nombrefichero;
		this.uploaderServer = serverUpload;
		this.useGlobalFileHash = useGlobalHash;

	}

	/**
	 * Constructor.
	 * 
	 * @param fileItem
	 * @param nombrefichero
	 * @param serverUpload
	 */
	public Uploader(File fileItem, String nombrefichero, String serverUpload) {

		// A single file becomes a one-part upload (part=1, total=1), so that one request also
		// carries the global hash.
		this.ficheros = new ArrayList();
		this.ficheros.add(fileItem);
		this.fileName = nombrefichero;
		this.uploaderServer = serverUpload;

	}

	/**
	 * 
	 * Constructor.
	 */
	public Uploader() {

	}

	public static void upload(String dataB64, String hash, String urlUpload)
			throws IOException, UnknownHostException {

	}

	/**
	 * 
	 * subirArrayFicheros.
	 * 
	 * @param oficinaResgistradora
	 * @param usuario
	 * @throws ServerUploadUrlKOException
	 * @throws ServerUploadKOException
	 */
	public final void subirArrayFicheros(String oficinaResgistradora,
			String usuario)
			throws ServerUploadUrlKOException, ServerUploadKOException {
		// Indica si se hace un uploadn inicial o no(parte posterior).
		URL servlet;

		String idUpload = ID_UPLOAD_INICIAL;

		// With an empty list the method returns without any request and without an exception.
		if (ficheros.size() > 0) {
			try {

				// Calculamos hash global del fichero, si se apunta.
				if (this.useGlobalFileHash) {
					// A path that is not a readable regular file only prints a notice and disables
					// the global hash; it does not stop the upload.
					File completeFile = new File(this.fileName);
					// Preguntamos
					if (completeFile.isFile() && completeFile.canRead()) {
						this.globalHash = HashUtil.hashFileSHA1(completeFile
								.getAbsolutePath());
					} else {
						System.out.println("No se puede acceder al fichero");
						System.out.println("G-Hash no calculado y desactivado");
						this.useGlobalFileHash = false;
					}
				}

				for (int i = 0; i < ficheros.size(); i++) {

					File fileItem = (File) ficheros.get(i);

					String hashFile = "";

					// If hashing this part fails, the trace is printed and the request goes out
					// with an empty hashFile value.
					try {
						hashFile = HashUtil.hashFileSHA1(fileItem
								.getAbsolutePath());
					} catch (generacionHashKOException e) {
						e.printStackTrace();
					}

					String url = this.uploaderServer + "?isApplet=true&part="
							+ (i + 1) + "&total=" + ficheros.size()
							+ "&fileName=" + URLEncoder.encode(this.fileName, "UTF-8")
							+ "&fileNameUploaded=" + URLEncoder.encode(fileItem.getName(), "UTF-8")
							+ "&oficinaRegistro=" + URLEncoder.encode(oficinaResgistradora, "UTF-8")
							+ "&usuario=" + URLEncoder.encode(usuario, "UTF-8") + "&idupload=" + idUpload
							+ "&hashFile=" + hashFile;

					// Only the last part gets ghash: with three parts, only i=2 passes the size
					// check.
					if (this.useGlobalFileHash == true
							&& ficheros.size() == (i + 1))
						url = url + "&ghash=" + this.globalHash;

					servlet = new URL(url);
					URLConnection servletConnection = servlet.openConnection();
					servletConnection.setDoInput(true);
					// For an HTTP URL, writing to the output stream sends the bytes as a POST
					// body.
					servletConnection.setDoOutput(true);
					servletConnection.setUseCaches(false);
					servletConnection.setDefaultUseCaches(false);
					servletConnection.setRequestProperty("Connection",
							"Keep-Alive");

					// Uploading the File to the servlet

					servletConnection.setRequestProperty("Content-Type",
							"multipart/form-data; boundary="
									+ this.createBoundary());

					// Copies the part one byte at a time into a 100-byte output buffer.
					BufferedInputStream bis = new BufferedInputStream(
							new FileInputStream(fileItem.getAbsolutePath()));

					BufferedOutputStream bos = new BufferedOutputStream(
							servletConnection.getOutputStream(), 100);

					int b;

					while ((b = bis.read()) != -1) {
						bos.write(b);
					}

					// The body must be flushed and closed before getInputStream, which sends the
					// request and waits for the reply.
					bos.flush();
					bos.close();
					bis.close();

					// Getting the data back from the servlet

					ObjectInputStream inputFromServlet = new ObjectInputStream(
							servletConnection.getInputStream()) {
						// Only the java.lang.String descriptor resolves. Any other type throws
						// InvalidClassException, an IOException, which is rethrown as
						// ServerUploadUrlKOException.
						protected Class<?> resolveClass(ObjectStreamClass desc)
								throws IOException, ClassNotFoundException {
							if (!String.class.getName().equals(desc.getName())) {
								throw new InvalidClassException(desc.getName(),
										"Tipo de respuesta no admitido");
							}
							return super.resolveClass(desc);
						}
					};

					// Exactly one object is read per part.
					String response = (String) inputFromServlet.readObject();

					inputFromServlet.close();

					// Obtenemos el objeto de repuesta a partir de la respuesta
					// por el servlet.

					Response respuesta = Response.parseXML(response);

					// Si el procesamnieto ha ido bien.
					if (respuesta == null || !respuesta.getStatus().getStatusCode()
							.equals(CODIGO_UPLOAD_OK)) {
						// This exception is not caught here, so it leaves the method directly;
						// parts sent earlier stay on the server.
						throw new ServerUploadKOException();
					}

					// a partir del segundo upload se coge el idFile.
					idUpload = respuesta.getUploadInfo().getIdFile();
				}
			} catch (MalformedURLException e) {
				// Every checked failure is printed and wrapped with its type name and the first
				// stack frame. An unsupported encoding and a rejected reply type both arrive as
				// IOException.
				e.printStackTrace();
				throw new ServerUploadUrlKOException("MalformedURLException "
						+ e.getStackTrace()[0].toString());
			} catch (IOException e) {
				e.printStackTrace();
				throw new ServerUploadUrlKOException("IOException "
						+ e.getStackTrace()[0].toString());
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
				throw new ServerUploadUrlKOException("ClassNotFoundException "
						+ e.getStackTrace()[0].toString());
			} catch (generacionHashKOException e) {
				// Only the whole-file hash reaches here, since a per-part hash failure is caught
				// inside the loop.
				e.printStackTrace();
				throw new ServerUploadUrlKOException(
						"generacionHashKOException "
								+ e.getStackTrace()[0].toString());
			}

		}

	}

	/**
	 * @return the ficheros.
	 */
	public ArrayList getFicheros() {
		return ficheros;
	}

	/**
	 * @param ficheros
	 *            the ficheros to set.
	 */
	public void setFicheros(ArrayList ficheros) {
		this.ficheros = ficheros;
	}

	/**
	 * @return the fileName.
	 */
	public String getFileName() {
		return fileName;
	}

	/**
	 * @param fileName
	 *            the fileName to set.
	 */
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * @return the uploaderServer.
	 */
	public String getUploaderServer() {
		return uploaderServer;
	}

	/**
	 * @param uploaderServer
	 *            the uploaderServer to set.
	 */
	public void setUploaderServer(String uploaderServer) {
		this.uploaderServer = uploaderServer;
	}

	/**
	 * Twenty dashes followed by the current milliseconds in base 16; for example, 255 ms gives
	 * "ff". Each call reads the clock again.
	 */
	public String createBoundary() {
		return "--------------------"
				+ Long.toString(System.currentTimeMillis(), 16);
	}
}
