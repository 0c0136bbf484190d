/*
 * Loads key/value settings from a properties file in the process's working directory and serves
 * lookups by key. Callers normally share one lazily created instance through getInstancia, while
 * the public constructor builds a separate instance that reads the same file. A read failure is
 * only printed, leaving the settings empty.
 */
package com.misalix.guidaemon.iniConfiguration;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.ResourceBundle;

public class Configuracion {
	
	/**
	 * Relative path, so the file is resolved against the working directory the process starts in.
	 */
	final static String FILENAME = "."+ File.separator + "misalixDaemoIni.properties";
	
	Properties properties = new Properties();
	  private ResourceBundle parametros;  
	  static private Configuracion _instancia_configuracion;
	
	/**
	 * The test flag is never read; this loads the same file as the private constructor.
	 */
	public Configuracion(boolean test)
	{
	    InputStream is = null;
	    try
	    {  
	    	is = new FileInputStream (FILENAME);
	       //Cargamos el fichero.
	       properties.load (is);
	       is.close();
	    }
	    catch(FileNotFoundException e)
	    {
	      // On failure properties stays empty, so every later getParametro call returns null.
	      System.out.println(
	      "No se pudo leer el fichero de propiedades " + e.getMessage());
	      e.printStackTrace();		        
	    }
	    catch (IOException e)
	    {
	      System.out.println(
	      "No se pudo leer el fichero de propiedades " + e.getMessage());
	      e.printStackTrace();
	    }
	}	
	private Configuracion()
	   { 
	    InputStream is = null;
	    try
	    { 
	       is = new FileInputStream (FILENAME);
	       //Cargamos el fichero.
	       properties.load (is);
	       is.close();
	    }
	    catch(FileNotFoundException e)
	    {
	      System.out.println(
	      "No se pudo leer el fichero de propiedades " + e.getMessage());
	      e.printStackTrace();		        
	    }
	    catch (IOException e)
	    {
	      System.out.println(
	      "No se pudo leer el fichero de propiedades " + e.getMessage());
	      e.printStackTrace();
	    }
	}
	
	public static Configuracion getInstancia()
	{  
	    // The file is read only once, on first call; later calls reuse that object.
	    if(_instancia_configuracion==null)
	       _instancia_configuracion=new Configuracion();

	    return(_instancia_configuracion);
	}
	public String getParametro(String param)
	{
	   String valor = "";
	    
	    // properties is set when the object is created, so this check always passes, and a missing
	    // key yields null, not the empty string.
	    if(properties != null )
	      valor = properties.getProperty(param);

	    return valor;
	}
}
