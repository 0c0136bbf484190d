/*
 * Tests the upload core pieces without a server: cutting and joining with FileSplitter, selecting
 * parts with ficheroPart.trocear, the Response XML round trip, reflective toXML output, and Base64
 * conversion.
 */
package com.misalix.uploadcore;

import static com.misalix.Ajustes.crearFichero;

import com.misalix.uploadcore.file.FileSplitter;
import com.misalix.uploadcore.file.Transform;
import com.misalix.uploadcore.xml.Response;
import com.misalix.uploadcore.xml.Status;
import com.misalix.uploadcore.xml.UploadInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;

import static org.junit.Assert.*;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UploadcoreTest {

	@Rule
	public TemporaryFolder carpeta = new TemporaryFolder();

	@Test
	public void cortarYUnirDevuelveElFicheroConPartesDeComoMuchoElTamano() throws Exception {
		File fichero = carpeta.newFile("doc.pdf");
		byte[] datos = crearFichero(fichero, 2500);
		File partes = carpeta.newFolder("partes");
		FileSplitter fs = new FileSplitter();
		// A 2500-byte file cut at 1000 gives parts of 1000, 1000 and 500 bytes, named with a
		// five-digit index.
		fs.setSplitSize(1000);
		fs.cut(fichero, partes.getPath(), false);

		assertEquals(3, partes.list().length);
		assertEquals(1000, new File(partes, "doc.pdf.part00000").length());
		assertEquals(1000, new File(partes, "doc.pdf.part00001").length());
		assertEquals(500, new File(partes, "doc.pdf.part00002").length());

		// A stray Thumbs.db sits among the parts, and the join starts from the middle part. The
		// whole original file must still be rebuilt, and its base name returned.
		crearFichero(new File(partes, "Thumbs.db"), 10);
		File salida = carpeta.newFolder("salida");
		String nombre = fs.joinSplitFile("doc.pdf.part00001", partes.getPath(), salida.getPath(), false);
		assertEquals("doc.pdf", nombre);
		assertArrayEquals(datos, Files.readAllBytes(new File(salida, "doc.pdf").toPath()));
	}

	@Test
	public void trocearDevuelveSoloLasPartesDelFichero() throws Exception {
		File fichero = carpeta.newFile("doc.pdf");
		crearFichero(fichero, 2100);
		File partes = carpeta.newFolder("partes");
		// Decoys are placed in the parts folder: a part of another file and a Thumbs.db. 2100
		// bytes at 1000 per part must yield only doc.pdf's three parts.
		crearFichero(new File(partes, "otro.pdf.part00000"), 10);
		crearFichero(new File(partes, "Thumbs.db"), 10);

		ArrayList trozos = ficheroPart.trocear(fichero.getPath(), partes.getPath(), "doc.pdf", "part", 1000, 5);

		assertEquals(3, trozos.size());
		for (int i = 0; i < trozos.size(); i++) {
			assertTrue(((File) trozos.get(i)).getName().startsWith("doc.pdf.part0000"));
		}
	}

	@Test
	public void laRespuestaSeLeeConTodosSusValores() {
		Status status = new Status();
		status.setStatusCode("1");
		status.setStatusText("El hash no coincide");
		UploadInfo info = new UploadInfo();
		info.setIdFile("42");
		info.setFileName("doc.pdf");
		info.setPart("2");
		info.setTotal("3");

		// The Response is serialized with toString and read back with parseXML, and all six values
		// must survive the round trip.
		Response leida = Response.parseXML(new Response(status, info).toString());

		assertEquals("1", leida.getStatus().getStatusCode());
		assertEquals("El hash no coincide", leida.getStatus().getStatusText());
		assertEquals("42", leida.getUploadInfo().getIdFile());
		assertEquals("doc.pdf", leida.getUploadInfo().getFileName());
		assertEquals("2", leida.getUploadInfo().getPart());
		assertEquals("3", leida.getUploadInfo().getTotal());
	}

	@Test
	public void toXMLMuestraLosCamposPrivados() {
		UploadInfo info = new UploadInfo();
		info.setFileName("doc.pdf");

		String xml = info.toXML();

		// Each private field must be listed with its name and type, a null field is written as
		// <null>, and no <exception> element may appear.
		assertTrue(xml, xml.contains("<field name=\"fileName\" type=\"java.lang.String\">doc.pdf</field>"));
		assertTrue(xml, xml.contains("<field name=\"idFile\" type=\"java.lang.String\"><null></field>"));
		assertFalse(xml, xml.contains("<exception>"));
	}

	@Test
	public void binaryfileToB64DevuelveElContenidoEnBase64() throws Exception {
		File fichero = carpeta.newFile("doc.pdf");
		byte[] datos = crearFichero(fichero, 300);

		StringBuffer b64 = Transform.binaryfileToB64(fichero.getPath());

		// Decoding the returned text must give back exactly the bytes written.
		assertArrayEquals(datos, Base64.getDecoder().decode(b64.toString()));
	}
}
