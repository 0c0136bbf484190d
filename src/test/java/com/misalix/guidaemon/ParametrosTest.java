/*
 * Opens the configuration window on a configuration written by Ajustes, edits some fields and
 * clicks Aceptar. It then reads misalixDaemoIni.properties back to check which values were changed
 * and which were kept. Finally, Restaurar should replace an unsaved edit with the saved value.
 */
package com.misalix.guidaemon;

import com.misalix.Ajustes;

import java.awt.Button;
import java.awt.Component;
import java.awt.TextField;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

import static org.junit.Assert.*;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ParametrosTest
{
	@Rule
	public TemporaryFolder carpeta = new TemporaryFolder();

	/**
	 * A component is found by a TextField's current text or a Button's label, so fields are
	 * located by the values Ajustes wrote. Only direct children of the window are searched, and
	 * null is returned when nothing matches.
	 */
	private Component buscar(Parametros ventana, String texto)
	{
		Component[] componentes = ventana.getComponents();
		for (int i = 0; i < componentes.length; i++)
		{
			if (componentes[i] instanceof TextField && ((TextField) componentes[i]).getText().equals(texto)
					|| componentes[i] instanceof Button && ((Button) componentes[i]).getLabel().equals(texto))
				return componentes[i];
		}
		return null;
	}

	private void pulsar(Component boton)
	{
		// A single MOUSE_CLICKED event at (5, 5) is sent, so the buttons must react to mouse
		// clicks.
		boton.dispatchEvent(new MouseEvent(boton, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 1, false));
	}

	@Test
	public void aceptarGuardaLosCamposYRestaurarLosRecupera() throws Exception
	{
		Properties antes = Ajustes.escribir(carpeta.newFolder("escaner"), carpeta.newFolder("temporal"), "http://localhost:8080/misalix/upload");
		Parametros ventana = new Parametros();
		TextField colegio = (TextField) buscar(ventana, "COLEGIO01");
		((TextField) buscar(ventana, "aviso@misalix.es")).setText("otro@misalix.es");
		colegio.setText("COLEGIO02");
		// la carpeta de instalación no se guarda como carpeta temporal
		((TextField) buscar(ventana, antes.getProperty("RutaCarpetaTemp"))).setText(new File("").getAbsolutePath());

		// Aceptar is expected to save the file. RutaCarpetaTemp must keep its old value because
		// the installation folder is rejected.
		pulsar(buscar(ventana, "Aceptar"));

		Properties despues = new Properties();
		InputStream is = new FileInputStream("misalixDaemoIni.properties");
		despues.load(is);
		is.close();
		assertEquals("COLEGIO02", despues.getProperty("Colegio"));
		assertEquals("otro@misalix.es", despues.getProperty("MailAviso"));
		assertEquals(antes.getProperty("RutaCarpetaTemp"), despues.getProperty("RutaCarpetaTemp"));
		// These keys were not edited in the window, and saving must carry them over unchanged.
		String[] iguales = { "ServidorUpload", "Usuario", "AlmacenCertificados", "PasswordAlmacen", "Periodicidad", "Activo" };
		for (int i = 0; i < iguales.length; i++)
			assertEquals(iguales[i], antes.getProperty(iguales[i]), despues.getProperty(iguales[i]));

		colegio.setText("editado");
		// Restaurar should reload the fields from the saved file, so the unsaved "editado" gives
		// way to COLEGIO02.
		pulsar(buscar(ventana, "Restaurar"));

		assertEquals("COLEGIO02", colegio.getText());
		// Disposing releases the native window the test opened.
		ventana.dispose();
	}
}
