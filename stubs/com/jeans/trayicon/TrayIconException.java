/*
 * STAND-IN (stubs/): sustituye a la librería nativa de Windows com.jeans.trayicon
 * (icono en la bandeja del sistema) con java.awt.SystemTray, TrayIcon, PopupMenu
 * y MenuItem. Solo los miembros que usa AplicationIcon, escritos a partir de su uso.
 */
package com.jeans.trayicon;

/**
 * Excepcion lanzada cuando no se puede mostrar el icono en la bandeja del sistema.
 */
public class TrayIconException extends Exception
{
	public TrayIconException(String msg)
	{
		super(msg);
	}
}
