/*
 * STAND-IN (stubs/): sustituye a la librería nativa de Windows com.jeans.trayicon
 * (icono en la bandeja del sistema) con java.awt.SystemTray, TrayIcon, PopupMenu
 * y MenuItem. Solo los miembros que usa AplicationIcon, escritos a partir de su uso.
 */
package com.jeans.trayicon;

import java.awt.PopupMenu;

/**
 * Menú del icono: las opciones en el orden en que se añaden.
 */
public class TrayIconPopup extends PopupMenu
{
	public void addMenuItem(TrayIconPopupSimpleItem opcion)
	{
		add(opcion);
	}

	public void addMenuItem(TrayIconPopupSeparator separador)
	{
		addSeparator();
	}
}
