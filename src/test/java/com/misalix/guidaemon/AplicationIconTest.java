/*
 * Drives the tray icon's popup menu. Clicking Iniciar should start the daemon process, which the
 * test detects through the log and the pid file. Clicking Parar should end that process. Each
 * click is expected to flip which menu items are enabled.
 */
package com.misalix.guidaemon;

import com.misalix.Ajustes;

import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AplicationIconTest
{
	@Rule
	public TemporaryFolder carpeta = new TemporaryFolder();

	private File log = new File("log", "misalix.log");

	/**
	 * Returns the first item whose label matches exactly, or null. A null result makes pulsar
	 * throw NullPointerException.
	 */
	private MenuItem opcion(PopupMenu menu, String texto)
	{
		for (int i = 0; i < menu.getItemCount(); i++)
		{
			if (menu.getItem(i).getLabel().equals(texto))
				return menu.getItem(i);
		}
		return null;
	}

	private void pulsar(MenuItem opcion)
	{
		// Dispatching the ActionEvent to the item runs its ActionListeners as if a user had chosen
		// the option.
		opcion.dispatchEvent(new ActionEvent(opcion, ActionEvent.ACTION_PERFORMED, opcion.getLabel()));
	}

	private String leerLog() throws Exception
	{
		// A missing log reads as empty, so the polling loop keeps waiting instead of throwing.
		return log.exists() ? new String(Files.readAllBytes(log.toPath()), "UTF-8") : "";
	}

	@After
	public void pararServicio() throws Exception
	{
		// Stopping the service after each test means a failed assertion cannot leave the daemon
		// running.
		Runtime.getRuntime().exec("net stop \"MisalixDaemon\"").waitFor();
	}

	@Test
	public void iniciarYPararArrancanYDetienenElDaemon() throws Exception
	{
		// No upload server is needed, because the test checks only starting and stopping.
		Ajustes.escribir(carpeta.newFolder("escaner"), carpeta.newFolder("temporal"), "http://localhost:1/misalix/upload");
		log.delete();
		AplicationIcon.getServiceInstance();
		PopupMenu menu = SystemTray.getSystemTray().getTrayIcons()[0].getPopupMenu();

		pulsar(opcion(menu, "Iniciar"));
		// Start-up is awaited for up to 300 × 100 ms, or 30 seconds.
		for (int espera = 0; espera < 300 && !leerLog().contains("Aplicación en estado activo"); espera++)
			Thread.sleep(100);

		assertTrue(leerLog().contains("Iniciando aplicación"));
		assertFalse(opcion(menu, "Iniciar").isEnabled());
		assertFalse(opcion(menu, "Parametrizar").isEnabled());
		assertTrue(opcion(menu, "Parar").isEnabled());
		assertTrue(opcion(menu, "Reiniciar").isEnabled());
		long pid = Long.parseLong(new String(Files.readAllBytes(new File("MisalixDaemon.pid").toPath())).trim());

		pulsar(opcion(menu, "Parar"));

		// These checks run straight after the click, so Parar is expected to return only once the
		// daemon has logged its end and its process has exited.
		assertTrue(leerLog().endsWith("Aplicación finalizada.\r\n"));
		assertFalse(ProcessHandle.of(pid).isPresent());
		assertTrue(opcion(menu, "Iniciar").isEnabled());
		assertTrue(opcion(menu, "Parametrizar").isEnabled());
		assertFalse(opcion(menu, "Parar").isEnabled());
		assertFalse(opcion(menu, "Reiniciar").isEnabled());
	}
}
