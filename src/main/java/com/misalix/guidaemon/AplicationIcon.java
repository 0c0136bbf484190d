/*
 * Puts a Windows system-tray icon whose popup menu starts, stops, restarts and configures the
 * Windows service named in nombreProceso, or quits the program. main only calls
 * getServiceInstance, whose constructor loads the icon image, registers the tray icon and attaches
 * the menu built by crearPopup. Each menu listener calls back into the same singleton. Start and
 * stop run "net start" or "net stop", read the command's output, then switch which menu items are
 * enabled. Restart and exit reuse the stop and start paths.
 */
package com.misalix.guidaemon;

import com.jeans.trayicon.TrayIconException;
import com.jeans.trayicon.TrayIconPopup;
import com.jeans.trayicon.TrayIconPopupSeparator;
import com.jeans.trayicon.TrayIconPopupSimpleItem;
import com.jeans.trayicon.WindowsTrayIcon;
import com.misalix.daemon.Log;
import com.misalix.daemon.Utilidades;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.InputStream;

public class AplicationIcon 
{

	private TrayIconPopup tip;
	private TrayIconPopupSeparator tis;
	private TrayIconPopupSimpleItem iniciar, parar, parametrizar, reiniciar, salir;
	private Image imagenTrayIcon;
	private String nombreProceso;
	
	private static AplicationIcon serviceInstance = null;
	
	public static void main(String[] args) 
	{
		getServiceInstance();
		
	}
	
	public AplicationIcon()
	{
		tip = new TrayIconPopup();
		tis = new TrayIconPopupSeparator();
		iniciar = new TrayIconPopupSimpleItem("Iniciar");
		parar = new TrayIconPopupSimpleItem("Parar");
		parametrizar = new TrayIconPopupSimpleItem("Parametrizar");
		reiniciar = new TrayIconPopupSimpleItem("Reiniciar");
		salir = new TrayIconPopupSimpleItem("Salir");
		// The path is relative to the working directory (./imagenes/ImagenDaemon.gif), so the
		// program must be launched from the folder that holds imagenes.
		imagenTrayIcon = Toolkit.getDefaultToolkit().getImage("." + File.separator + "imagenes" + File.separator + "ImagenDaemon.gif");

		nombreProceso = "MisalixDaemon";

	    try 
	    {
			// The library is initialised here, before the WindowsTrayIcon is constructed and sized
			// 16 by 16.
			WindowsTrayIcon.initTrayIcon("IconoBarraTareaWindows");
			WindowsTrayIcon tib = new WindowsTrayIcon(imagenTrayIcon,16, 16);
			tib.setToolTipText("MISALIX");
	        WindowsTrayIcon.keepAlive();
	        tib.setPopup(crearPopup());
	        tib.setVisible(true);
	    }
	    catch (TrayIconException e) 
	    {
			e.printStackTrace();
		}
	    catch (InterruptedException e) 
	    {
			e.printStackTrace();
		}
	}
	
	/**
	 * Synchronized so that main and the menu listener threads share one instance; because the
	 * constructor runs inside the lock, the tray icon is registered only once.
	 */
	static synchronized AplicationIcon getServiceInstance() 
	{
		if (serviceInstance == null) 
		{
			Log.escribir("misalix.log", Utilidades.getFecha() + " - " + Utilidades.getHora() + " - Creamos instancia singleton de AplicationIcon .\r\n");
			
			serviceInstance = new AplicationIcon();
		}
		return serviceInstance;
	}   
	
	private TrayIconPopup crearPopup()
	{
		// Listeners are attached before the items go into the menu; the one separator object tis
		// is added four times, between each pair of items.
		addEventosPopup();
		
		tip.addMenuItem (iniciar);
		tip.addMenuItem(tis);
		tip.addMenuItem(parar);
		tip.addMenuItem(tis);
		tip.addMenuItem (parametrizar);
		tip.addMenuItem (tis);
		tip.addMenuItem (reiniciar);
		tip.addMenuItem (tis);
		tip.addMenuItem (salir);
		
		return tip;
	}

	private void addEventosPopup()
	{
		iniciar.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent ae) 
			{
				getServiceInstance().iniciarServicio();
			}	
		});
		
		parar.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent ae) 
			{
				getServiceInstance().pararServicio();
			}	
		});
		
		parametrizar.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent ae) 
			{
				getServiceInstance().parametrizarServicio();
			}	
		});
		
		reiniciar.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent ae) 
			{
				getServiceInstance().reiniciarServicio();
			}	
		});
		
		salir.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent ae) 
			{
				getServiceInstance().salirServicio();
			}	
		});
	}
	
	private void iniciarServicio()
	{
		 try 
		 {
			Process proceso = Runtime.getRuntime().exec("net start \"" + nombreProceso + "\"");
			
			InputStream is = proceso.getInputStream();
			int caracter = 0;
			StringBuffer sb = new StringBuffer();
			// Reads the command's standard output one byte at a time until -1, so the method waits
			// for net to finish writing before it updates the menu.
			while ((caracter = is.read()) != -1) 
			{
				sb.append((char) caracter);
			}
		 }
		 catch(Exception e)
		 {
			 e.printStackTrace();
		 }
		 // These enable states sit after the catch, so they are applied even when exec or the read
		 // threw.
		 iniciar.setEnabled(false);
		 parar.setEnabled(true);
		 reiniciar.setEnabled(true);
		 parametrizar.setEnabled(false);
	}
	
	private void pararServicio()
	{
		try 
		{
			Process proceso = Runtime.getRuntime().exec("net stop \"" + nombreProceso + "\"");
			InputStream is = proceso.getInputStream();
			int caracter = 0;
			StringBuffer sb = new StringBuffer();
			while ((caracter = is.read()) != -1) 
			{
				sb.append((char) caracter);
			}
		 }
		 catch(Exception e)
		 {
			 e.printStackTrace();
		 }
		 parar.setEnabled(false);
		 reiniciar.setEnabled(false);
		 iniciar.setEnabled(true);
		 parametrizar.setEnabled(true);
	
	}
	
	/**
	 * Static, so it can be called without the tray instance; it logs the end time and exits with
	 * status 0.
	 */
	public static void cerrarServicio(String args[])
	{
		Log.escribir("misalix.log", Utilidades.getFecha() + " - " + Utilidades.getHora() + " - Aplicación finalizada.\r\n");

		System.exit(0);
	}
	
	private void parametrizarServicio()
	{
		// Constructs a Parametros object.
		new Parametros();
	}
	
	private void reiniciarServicio()
	{
		// Stop finishes reading its command output before start runs, so the service is restarted
		// in order.
		getServiceInstance().pararServicio();
		getServiceInstance().iniciarServicio();
	}
	
	private void salirServicio()
	{
		// Stops the service before ending the JVM, so quitting from the tray also stops the
		// service.
		getServiceInstance().pararServicio();
		System.exit(0);
	}
}
