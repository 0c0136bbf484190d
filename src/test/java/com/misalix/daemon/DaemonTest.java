/*
 * Exercises the upload daemon end to end against a local HTTP upload server that is started once
 * for the class. Each upload lands in its own subfolder of the shared static recibidos folder, and
 * recibido polls that folder until the rebuilt file appears. The tests cover sending two PDFs in
 * parallel threads, an error response, an unreachable server, a global hash mismatch, cleanup of
 * old temporary folders and the scanning loop. Several tests read the daily error log under
 * Constantes.NOMBRE_CARPETA_LOG.
 */
package com.misalix.daemon;

import static com.misalix.Ajustes.crearFichero;

import com.misalix.Ajustes;
import com.misalix.stubs.ServidorUpload;
import com.misalix.uploadcore.Uploader;
import com.misalix.uploadcore.exceptiones.ServerUploadKOException;
import com.misalix.uploadcore.xml.Response;
import com.misalix.uploadcore.xml.Status;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.GregorianCalendar;

import static org.junit.Assert.*;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DaemonTest {

	@Rule
	public TemporaryFolder carpeta = new TemporaryFolder();

	private static HttpServer servidor;
	private static File recibidos;
	private static String url;

	/**
	 * Port 0 lets the operating system choose a free port. url is then built from the port
	 * actually bound, and every test sends to this one server.
	 */
	@BeforeClass
	public static void arrancarServidor() throws Exception {
		recibidos = Files.createTempDirectory("recibidos").toFile();
		servidor = ServidorUpload.arrancar(0, recibidos);
		url = "http://localhost:" + servidor.getAddress().getPort() + "/misalix/upload";
	}

	@AfterClass
	public static void pararServidor() {
		servidor.stop(0);
	}

	/** El fichero rehecho por el servidor, esperando hasta 30 segundos. */
	private static byte[] recibido(String nombre) throws Exception {
		// The loop makes 300 polls of 100 ms each. A hit also requires the upload folder to hold
		// exactly one entry, so a folder that still has parts beside the rebuilt file is skipped.
		// On timeout the method returns null, and the caller's assertArrayEquals fails.
		for (int espera = 0; espera < 300; espera++) {
			File[] uploads = recibidos.listFiles();
			for (int i = 0; i < uploads.length; i++) {
				File fichero = new File(uploads[i], nombre);
				if (fichero.exists() && uploads[i].list().length == 1) {
					return Files.readAllBytes(fichero.toPath());
				}
			}
			Thread.sleep(100);
		}
		return null;
	}

	@Test(timeout = 60000)
	public void hiloArchivoSubeElPdfEnPartesYBorraLasPartes() throws Exception {
		File pdf = carpeta.newFile("informe final.pdf");
		byte[] datos = crearFichero(pdf, 2500);
		File otroPdf = carpeta.newFile("otro.pdf");
		byte[] otrosDatos = crearFichero(otroPdf, 1800);
		File temporal = carpeta.newFolder("temporal");

		// los dos hilos se crean en el mismo milisegundo, con la clase y el calendario ya cargados
		Class.forName(HiloArchivo.class.getName());
		GregorianCalendar.getInstance();
		// Busy-waiting until the clock ticks gives the longest possible window before the next
		// millisecond. Both constructors therefore run within the same millisecond, and the two
		// folders expected at carpetas.length show that the threads did not share a temporary
		// folder.
		long ahora = System.currentTimeMillis();
		while (System.currentTimeMillis() == ahora) {
		}
		// With a split size of 1000, the 2500-byte file makes 3 parts and the 1800-byte file makes
		// 2. No start is called here, so join only waits if the constructor itself starts the
		// thread.
		HiloArchivo hilo = new HiloArchivo(pdf, 1000, url, "COLEGIO01", "usuario", true, temporal.getPath());
		new HiloArchivo(otroPdf, 1000, url, "COLEGIO01", "usuario", true, temporal.getPath()).join();
		hilo.join();

		assertArrayEquals(datos, recibido("informe final.pdf"));
		assertArrayEquals(otrosDatos, recibido("otro.pdf"));
		// After a successful upload the source PDF is expected to be gone, and each thread's temp
		// subfolder is expected to have been removed.
		assertFalse(pdf.exists());
		File[] carpetas = temporal.listFiles();
		assertEquals(2, carpetas.length);
		assertFalse(new File(carpetas[0], "temp").exists());
		assertFalse(new File(carpetas[1], "temp").exists());
	}

	@Test(timeout = 60000)
	public void unaRespuestaSinUploadInfoDevuelveElPdfAlEscanerAunqueUnaParteNoSeBorre() throws Exception {
		File pdf = carpeta.newFile("respuesta.pdf");
		crearFichero(pdf, 1500);
		final File temporal = carpeta.newFolder("temporal");
		HttpServer otro = HttpServer.create(new InetSocketAddress(0), 0);
		otro.createContext("/", new HttpHandler() {
			public void handle(HttpExchange intercambio) throws IOException {
				// una entrada de la carpeta de partes que no se puede borrar, como una parte bloqueada
				new File(temporal.listFiles()[0], "temp" + File.separator + "bloqueada" + File.separator + "x").mkdirs();
				Status status = new Status();
				// The handler answers with the error code and no UploadInfo. The test then expects
				// the PDF to be left in place even though the directory planted above cannot be
				// deleted.
				status.setStatusCode(Uploader.CODIGO_ERROR_UPLOAD);
				status.setStatusText("Parte rechazada");
				// A length of 0 selects chunked encoding, so the body can be written without
				// knowing its size first.
				intercambio.sendResponseHeaders(200, 0);
				// The body is the response XML written as a Java-serialized String.
				ObjectOutputStream salida = new ObjectOutputStream(intercambio.getResponseBody());
				salida.writeObject(new Response(status, null).toString());
				salida.close();
			}
		});
		otro.start();
		try {
			new HiloArchivo(pdf, 1000, "http://localhost:" + otro.getAddress().getPort() + "/misalix/upload", "COLEGIO01",
					"usuario", true, temporal.getPath()).join();
		} finally {
			// Stopping in finally releases the port even when the upload thread fails.
			otro.stop(0);
		}

		assertTrue(pdf.exists());
		// The log name carries the current day from Utilidades.getFechaArchivo, so the test reads
		// the same file the thread wrote today.
		File log = new File(Constantes.NOMBRE_CARPETA_LOG, "error_" + Utilidades.getFechaArchivo() + ".log");
		String errores = new String(Files.readAllBytes(log.toPath()), "UTF-8");
		assertTrue(errores, errores.contains("error en el upload del fichero respuesta.pdf.\n"));
	}

	@Test
	public void sinServidorElPdfVuelveAlEscanerYSeRegistraElError() throws Exception {
		File pdf = carpeta.newFile("sinservidor.pdf");
		crearFichero(pdf, 1500);
		// Binding port 0 and closing the socket yields a port that was free a moment ago. Nothing
		// is listening on it, so the connection is expected to fail with an IOException, which
		// must appear in the log.
		ServerSocket libre = new ServerSocket(0);
		int puerto = libre.getLocalPort();
		libre.close();

		new HiloArchivo(pdf, 1000, "http://localhost:" + puerto + "/misalix/upload", "COLEGIO01", "usuario", true,
				carpeta.newFolder("temporal").getPath()).join();

		assertTrue(pdf.exists());
		File log = new File(Constantes.NOMBRE_CARPETA_LOG, "error_" + Utilidades.getFechaArchivo() + ".log");
		String errores = new String(Files.readAllBytes(log.toPath()), "UTF-8");
		assertTrue(errores, errores.contains("error en el upload del fichero URL sinservidor.pdf.\nIOException"));
	}

	@Test(expected = ServerUploadKOException.class)
	public void unHashGlobalQueNoCoincideHaceFallarElUpload() throws Exception {
		File partes = carpeta.newFolder("partes");
		ArrayList ficheros = new ArrayList();
		ficheros.add(partes.toPath().resolve("fallo.pdf.part00000").toFile());
		ficheros.add(partes.toPath().resolve("fallo.pdf.part00001").toFile());
		crearFichero((File) ficheros.get(0), 1000);
		crearFichero((File) ficheros.get(1), 300);
		// Uploader calcula el hash global del fichero fileName de la carpeta de trabajo
		File otro = new File("fallo.pdf");
		// The two parts hold 1000 + 300 = 1300 bytes, while this file has 1299 bytes, so the
		// global hash cannot match the rebuilt file. The server then returns its error code, which
		// must surface as ServerUploadKOException.
		crearFichero(otro, 1299);
		try {
			new Uploader(ficheros, "fallo.pdf", url).subirArrayFicheros("COLEGIO01", "usuario");
		} finally {
			otro.delete();
		}
	}

	@Test
	public void alArrancarSeBorranLasCarpetasTemporalesAntiguas() throws Exception {
		File temporal = carpeta.newFolder("temporal");
		Ajustes.escribir(carpeta.newFolder("escaner"), temporal, url);
		File antigua = new File(temporal, "misalix_tmp-1");
		File nueva = new File(temporal, "misalix_tmp-2");
		File otra = new File(temporal, "otra");
		// Three days back lies beyond the MaxDiasFicherosTemporales value of 2 that Ajustes
		// writes.
		long hace3Dias = System.currentTimeMillis() - 3L * 24 * 3600 * 1000;
		for (File f : new File[] { antigua, nueva, otra }) {
			f.mkdir();
		}
		crearFichero(new File(antigua, "viejo.pdf"), 10);
		// Dates are set only after viejo.pdf is written, because adding a file updates the
		// folder's modification time. otra is old but lacks the misalix_tmp- prefix, and nueva is
		// recent, so only antigua should be removed.
		antigua.setLastModified(hace3Dias);
		otra.setLastModified(hace3Dias);

		// Constructing UtilScan alone is expected to run the cleanup.
		new UtilScan();

		assertFalse(antigua.exists());
		assertTrue(nueva.exists());
		assertTrue(otra.exists());
	}

	@Test
	public void elEscaneoEntregaLosPdfYDejaLosDemas() throws Exception {
		File escaner = carpeta.newFolder("escaner");
		Ajustes.escribir(escaner, carpeta.newFolder("temporal"), url);
		Thread daemon = new Thread() {
			public void run() {
				UtilScan.main(new String[0]);
			}
		};
		// As a daemon thread, the scanner does not keep the JVM alive after the test returns.
		daemon.setDaemon(true);
		daemon.start();
		// The files are created after the scanner starts. Both .pdf and .PDF must be sent, and
		// c.txt must be left in the folder.
		byte[] minusculas = crearFichero(new File(escaner, "a.pdf"), 2200);
		byte[] mayusculas = crearFichero(new File(escaner, "b.PDF"), 700);
		crearFichero(new File(escaner, "c.txt"), 100);

		assertArrayEquals(minusculas, recibido("a.pdf"));
		assertArrayEquals(mayusculas, recibido("b.PDF"));
		assertArrayEquals(new String[] { "c.txt" }, escaner.list());
	}
}
