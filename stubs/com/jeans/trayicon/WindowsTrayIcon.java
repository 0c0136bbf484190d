/*
 * STAND-IN (stubs/): sustituye a la librería nativa de Windows com.jeans.trayicon
 * (icono en la bandeja del sistema) con java.awt.SystemTray, TrayIcon, PopupMenu
 * y MenuItem. Solo los miembros que usa AplicationIcon, escritos a partir de su uso.
 */
package com.jeans.trayicon;

import java.awt.AWTException;
import java.awt.Image;
import java.awt.SystemTray;
import java.awt.TrayIcon;

/**
 * Icono de la aplicación en la bandeja del sistema.
 */
public class WindowsTrayIcon
{
	private TrayIcon icono;

	/**
	 * Prepara la librería para la aplicación; sobre AWT no hace falta nada.
	 * @param aplicacion nombre de la aplicación
	 */
	public static void initTrayIcon(String aplicacion)
	{
	}

	/**
	 * Mantiene viva la aplicación; sobre AWT ya la mantiene el icono mientras está en la bandeja.
	 * @throws InterruptedException
	 */
	public static void keepAlive() throws InterruptedException
	{
	}

	/**
	 * @param imagen imagen del icono
	 * @param ancho ancho del icono
	 * @param alto alto del icono
	 * @throws TrayIconException si el escritorio no tiene bandeja del sistema
	 */
	public WindowsTrayIcon(Image imagen, int ancho, int alto) throws TrayIconException
	{
		if (!SystemTray.isSupported())
			throw new TrayIconException("El escritorio no tiene bandeja del sistema");
		icono = new TrayIcon(imagen.getScaledInstance(ancho, alto, Image.SCALE_DEFAULT));
	}

	public void setToolTipText(String texto)
	{
		icono.setToolTip(texto);
	}

	public void setPopup(TrayIconPopup popup)
	{
		icono.setPopupMenu(popup);
	}

	/**
	 * Pone o quita el icono de la bandeja del sistema.
	 * @param visible
	 * @throws TrayIconException si la bandeja no admite el icono
	 */
	public void setVisible(boolean visible) throws TrayIconException
	{
		try
		{
			if (visible)
				SystemTray.getSystemTray().add(icono);
			else
				SystemTray.getSystemTray().remove(icono);
		}
		catch (AWTException e)
		{
			throw new TrayIconException(e.getMessage());
		}
	}
}
