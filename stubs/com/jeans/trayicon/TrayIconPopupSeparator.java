/*
 * STAND-IN (stubs/): sustituye a la librería nativa de Windows com.jeans.trayicon
 * (icono en la bandeja del sistema) con java.awt.SystemTray, TrayIcon, PopupMenu
 * y MenuItem. Solo los miembros que usa AplicationIcon, escritos a partir de su uso.
 */
package com.jeans.trayicon;

/**
 * Separador del menú del icono; cada vez que se añade pone una línea en el menú.
 */
public class TrayIconPopupSeparator
{
}
