/*
 * STAND-IN (stubs/): sustituye a la librería nativa de Windows com.jeans.trayicon
 * (icono en la bandeja del sistema) con java.awt.SystemTray, TrayIcon, PopupMenu
 * y MenuItem. Solo los miembros que usa AplicationIcon, escritos a partir de su uso.
 */
package com.jeans.trayicon;

import java.awt.MenuItem;

/**
 * Opción del menú del icono: avisa a sus ActionListener y se habilita con setEnabled.
 */
public class TrayIconPopupSimpleItem extends MenuItem
{
	public TrayIconPopupSimpleItem(String texto)
	{
		super(texto);
	}
}
