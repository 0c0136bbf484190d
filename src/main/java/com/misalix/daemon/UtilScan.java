/*
 * Runs a polling daemon that uploads scanned PDFs. main gets the one shared instance, whose
 * constructor reads the settings from Configuracion, optionally logs them with the password
 * masked, sets the JVM-wide SSL trust-store properties and purges expired temporary entries.
 * runScan then loops forever: while active, each pass lists the configured directory, hands every
 * .pdf or .PDF file to a new HiloArchivo, and sleeps for the configured number of seconds. The
 * static log flag is set only by cargaConfiguracion, and every later step checks it before writing
 * its messages.
 */
package com.misalix.daemon;

import com.misalix.guidaemon.iniConfiguration.Configuracion;

import java.io.File;
import java.io.FilenameFilter;
import java.util.GregorianCalendar;

/**
 * Clase principal de la aplicación.
 */
public class UtilScan {
    /**
     * Valor que indica si la aplicación está activa.
     */
    private boolean activo = false;

    /**
     * Valor que indica si hay que loguear los mensajes.
     */
    private static boolean log = false;

    /**
     * Valor utilizado para calcular si el tamaño del fichero es demasiado grande.
     */
    private int tamano = -1;

    /**
     * Tiempo en segundos que debe pausarse el hilo.
     */
    private int time = 60;

    /**
     * Cuenta de email para avisar de los problemas.
     */
    private String mail = null;

    /**
     * Identificativo del colegio.
     */
    private String colegio = null;

    /**
     * Directorio donde se buscarán .pdf
     */
    private File directorio = null;

    /**
     * Servidor para el upload de ficheros.
     */
    private String serverUpload = null;

    /**
     * Usuario para subir los ficheros.
     */
    private String usuario = null;

    /**
     * Datos del almacén donde se guardan los certificados del servidor.
     */
    private String almacen = null;

    /**
     * Datos de la contraseña del almacén.
     */
    private String passwordAlmacen = null;

    /**
     * Días que se conservan las carpetas temporales antes de borrarlas.
     */
    private long MaxDiasFicherosTemporales = 0;

    /**
     * Root folder for temporary data passed to each HiloArchivo; defaults to the empty string when
     * RutaCarpetaTemp is missing or blank. Its children whose names start with misalix_tmp- are
     * purged once they are old enough.
     */
    private String RutaCarpetaTemp = "";

    /**
     * Holds the single instance created lazily by getServiceInstance.
     */
    private static UtilScan serviceInstance = null;

    /**
     * Never returns normally: runScan loops forever, and the constructor calls System.exit on any
     * setup exception.
     */
    public static void main(String[] args) {

        getServiceInstance().runScan();

    }

    /**
     * Setup order matters: the configuration must be loaded before anything reads the fields, and
     * the trust-store properties must be set before any upload can open an SSL connection. Any
     * exception in these steps, including a non-numeric MaxDiasFicherosTemporales or a
     * System.setProperty null-value NullPointerException when no certificate store or password is
     * configured, lands in the catch below.
     */
    public UtilScan() {
        try {
            // cargamos la configuración.
            Log.escribir("misalix.log",
                    Utilidades.getFecha() + " - " + Utilidades.getHora()
                            + " - Iniciando aplicación.\r\n");

            // Fills every setting field and the static log flag, so the logging block below
            // depends on this call coming first.
            cargaConfiguracion();

            // Logs every loaded value, one line each, but only when Log is SI.
            if (log) {
                Log.escribir("misalix.log",
                        Utilidades.getFecha() + " - " + Utilidades.getHora()
                                + " - Configuración de propiedades cargada:"
                                + "\r\n");
                Log.escribir("misalix.log", Utilidades.getFecha() + " - "
                        + Utilidades.getHora() + " - \tValor de Activo: "
                        + activo + "\r\n");
                Log.escribir("misalix.log", Utilidades.getFecha() + " - "
                        + Utilidades.getHora() + " - \tValor de Log: " + log
                        + "\r\n");
                Log.escribir("misalix.log", Utilidades.getFecha() + " - "
                        + Utilidades.getHora()
                        + " - \tValor de TamanoMaximoFichero: " + tamano
                        + "\r\n");
                Log.escribir("misalix.log", Utilidades.getFecha() + " - "
                        + Utilidades.getHora() + " - \tValor de Periodicidad: "
                        + time + "\r\n");
                Log.escribir("misalix.log", Utilidades.getFecha() + " - "
                        + Utilidades.getHora() + " - \tValor de MailAviso: "
                        + mail + "\r\n");
                Log.escribir("misalix.log", Utilidades.getFecha() + " - "
                        + Utilidades.getHora()
                        + " - \tValor de ServidorUpload: " + serverUpload
                        + "\r\n");
                Log.escribir("misalix.log", Utilidades.getFecha() + " - "
                        + Utilidades.getHora() + " - \tValor de Colegio: "
                        + colegio + "\r\n");
                Log.escribir("misalix.log", Utilidades.getFecha() + " - "
                        + Utilidades.getHora()
                        + " - \tValor de DirectorioScaner: " + directorio
                        + "\r\n");
                Log.escribir("misalix.log", Utilidades.getFecha() + " - "
                        + Utilidades.getHora() + " - \tValor de Usuario: "
                        + usuario + "\r\n");
                Log.escribir("misalix.log", Utilidades.getFecha() + " - "
                        + Utilidades.getHora() + " - \tValor de Almacen: "
                        + almacen + "\r\n");
                // la contraseña no se escribe en claro en el log
                Log.escribir("misalix.log", Utilidades.getFecha() + " - "
                        + Utilidades.getHora()
                        + " - \tValor de PasswordAlmacen: "
                        + (passwordAlmacen != null ? "********" : null)
                        + "\r\n");

                Log.escribir("misalix.log", Utilidades.getFecha() + " - "
                        + Utilidades.getHora()
                        + " - \tValor de MaxDiasFicherosTemporales: "
                        + MaxDiasFicherosTemporales + "\r\n");
                Log.escribir("misalix.log", Utilidades.getFecha() + " - "
                        + Utilidades.getHora()
                        + " - \tValor de RutaCarpetaTemp: " + RutaCarpetaTemp
                        + "\r\n");
            }

            // establecemos los certificados de confianza.
            establecerCertificadosConfianza();

            //BORRADO DE CARPETAS TEMPORALES PASADAS XX DIAS EN SERVICIO
            
            
            File dirTemp = new File(RutaCarpetaTemp);
            // Creates only the last path element; mkdir does not create missing parents, and its
            // result is not checked.
            if(!dirTemp.exists()){
            	dirTemp.mkdir();
            }
            // The filter field is declared below the constructor, but instance field initializers
            // run before the constructor body, so it is already set here.
            File[] archivos = dirTemp.listFiles(filter);
            // listFiles returns null when the path is not a readable directory, and then the purge
            // is skipped.
            if (archivos != null) {

                // días pasados a milisegundos
                long timeRecogido = MaxDiasFicherosTemporales * 24 * 3600 * 1000;
                // Example: MaxDiasFicherosTemporales = 2 gives 2 * 24 * 3600 * 1000 = 172,800,000
                // ms. The arithmetic is done in long because the field is a long. A value of 0
                // makes every matching entry old enough to delete.
                long timeFichero = 0;

                // The current time in epoch milliseconds, taken once so every entry is compared
                // against the same instant.
                long tmp = GregorianCalendar.getInstance()
                        .getTimeInMillis();
                if(log)
                Log.escribir("misalix.log",Utilidades.getFecha() + " - " + Utilidades.getHora() +" - timeRecogido " + timeRecogido +  "\r\n" );
               
                for (int x = 0; x < archivos.length; x++) {
                    
                    timeFichero = archivos[x].lastModified();
                    if(log)
                    Log.escribir("misalix.log",Utilidades.getFecha() + " - " + Utilidades.getHora() +" - timeFichero " + timeFichero +  "\r\n" );
                    
                    // An entry is deleted when its last modification plus the retention period is
                    // at or before now. Example: with 2 days, an entry modified 3 days ago is
                    // removed, while one modified yesterday is kept.
                    if ((timeFichero + timeRecogido) <= tmp) {
                        
                        if(log)
                        Log.escribir("misalix.log",Utilidades.getFecha() +    " BORRAMOS CARPETA "+archivos[x].getName() +  "\r\n" );

                        // The boolean result is ignored, so a partly failed deletion is not
                        // logged.
                        deleteDir(archivos[x]);
                    }
                    
                    if(log){
                    	// After a successful delete, File.lastModified returns 0 because the entry
                    	// no longer exists.
                    	Log.escribir("misalix.log",Utilidades.getFecha() +   " dir.lastModified() " +archivos[x].lastModified() +  "\r\n" );
                    }
                   
                }
            }
            
           
            

            // Despite its wording, this message is written after both the trust-store setup and
            // the temporary-folder purge.
            if (log) {
                Log.escribir("misalix.log",
                        Utilidades.getFecha() + " - " + Utilidades.getHora()
                                + " - "
                                + "Certificados de confianza establecidos.\r\n");
            }
        }

        catch (Exception e) {
            // si no podemos hacer correr la aplicación nos vamos.
            Log
                    .escribir("error_" + Utilidades.getFechaArchivo() + ".log",
                            Utilidades.getHora()
                                    + " - No se encontró el archivo de configuración.\n"
                                    + e.getMessage() + "\r\n");
            // Exits with status 0 even though setup failed.
            Log.escribir("error_" + Utilidades.getFechaArchivo() + ".log",
                    Utilidades.getHora() + " - Aplicación finalizada.\r\n\r\n");
            // The process stops here, so neither main nor getServiceInstance ever sees a
            // half-built instance.
            System.exit(0);

        }

    }

    /**
     * Synchronized, so concurrent first calls cannot build two instances.
     */
    static synchronized UtilScan getServiceInstance() {
        if (serviceInstance == null) {
            // On the very first call, log still holds its pre-construction value, because only the
            // constructor loads it.
            if (log) {
                Log.escribir("misalix.log", Utilidades.getFecha() + " - "
                        + Utilidades.getHora()
                        + " - Creamos instancia singleton de UtilScan .\r\n");
            }

            serviceInstance = new UtilScan();
        }

        return serviceInstance;

    }
    
    /**
     * Selects both files and folders whose names begin with the 12-character prefix misalix_tmp-.
     */
    private FilenameFilter filter = new FilenameFilter(){
    	public boolean accept(File dir, String name) {
    		
    		// Names shorter than 12 characters are compared whole, so they can never equal the
    		// 12-character prefix.
    		String prefijo = name.length() >= 12 ? name.substring(0, 12) : name;
    		
    		// Writes one line for every entry examined, whatever the Log setting.
    		Log.escribir("misalix.log",Utilidades.getFecha()
                    + " - " + Utilidades.getHora()
                    + " name.substring(0, 11) Filtro "+  prefijo +"\r\n" );
    		
    		return prefijo.equals("misalix_tmp-");
    		
    	}
    };
    
    /**
     * Deletes depth-first: children first, then the entry itself. It stops and returns false at
     * the first child that cannot be deleted, so the remaining siblings and the parent are left in
     * place.
     */
    private boolean deleteDir(File dir){

    // A plain file skips the loop and is deleted directly.
    if (dir.isDirectory()) {
        // The entry names are relative and are resolved against dir.
        String[] children = dir.list();
        for (int i = 0; i < children.length; i++) {
            boolean success = deleteDir(new File(dir, children[i]));
            if (!success) {
                return false;
            }
        }
    }

    // The directory is now empty so delete it
    return dir.delete();
    
}

    /***************************************************************************
     * Método principal de la aplicación.
     */
    public void runScan() {

        // The active or inactive state is logged once, before the loop, because activo is not
        // reloaded afterwards.
        if ((!activo) && log) {
            Log.escribir("misalix.log", Utilidades.getFecha() + " - "
                    + Utilidades.getHora()
                    + " - Aplicación en estado inactivo.\r\n");
        }

        else if (activo && log) {
            Log.escribir("misalix.log", Utilidades.getFecha() + " - "
                    + Utilidades.getHora()
                    + " - Aplicación en estado activo.\r\n");
        }
        // Runs until the process exits; activo and the other settings are fixed for the life of
        // the process.
        for (;;) {
            // The directory scan, the worker hand-off and the pause are all inside this branch.
            if (activo) {

                // Leemos los archivos del directorio configurado.
                if (log) {
                    Log.escribir("misalix.log", Utilidades.getFecha() + " - "
                            + Utilidades.getHora()
                            + " - Buscando archivos en ruta: " + directorio
                            + "\r\n");
                }

                // si se encuentra el directorio comprobamos si hay algún
                // archivo.
                if (directorio != null) {
                    // Tracks whether this pass found at least one PDF, for the message below.
                    boolean existeArchivo = false;
                    // Lists only the top level of the directory; subfolders are not scanned.
                    File[] archivos = directorio.listFiles();

                    // null when the directory does not exist or cannot be read, which this pass
                    // treats as no files found.
                    if (archivos != null) {
                        for (int x = 0; x < archivos.length; x++) {
                            // Only the two exact extension spellings match; mixed case such as
                            // .Pdf is ignored.
                            if (((archivos[x].isFile())
                                    && ((archivos[x].getName().endsWith(".pdf")) || (archivos[x]
                                            .getName().endsWith(".PDF"))))) {
                                // Nothing here moves or marks the file, so a PDF still present on
                                // the next pass is handed to a new HiloArchivo again.
                                existeArchivo = true;
                                if (log) {
                                    Log.escribir("misalix.log", Utilidades
                                            .getFecha()
                                            + " - "
                                            + Utilidades.getHora()
                                            + " - Archivo encontrado: "
                                            + archivos[x].getName() + "\r\n");

                                    Log
                                            .escribir(
                                                    "misalix.log",
                                                    Utilidades.getFecha()
                                                            + " - "
                                                            + Utilidades
                                                                    .getHora()
                                                            + " - Se lanza ejecución paralela para "
                                                            + archivos[x]
                                                                    .getName()
                                                            + "\r\n");
                                }

                                // Written whatever the Log setting, and with no trailing line
                                // break.
                                Log.escribir("misalix.log", "RUTA SERVLET "
                                        + serverUpload);

                                // The new object is not kept; each file is passed together with
                                // the size limit, upload server, colegio, user, log flag and temp
                                // root.
                                new HiloArchivo(archivos[x], tamano,
                                        serverUpload, colegio, usuario, log, RutaCarpetaTemp);

                                // esperamos para que le de tiempo al hilo.
                                try {
                                    // A one-second gap between consecutive files found in the same
                                    // pass.
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    Log
                                            .escribir(
                                                    "error_"
                                                            + Utilidades
                                                                    .getFechaArchivo()
                                                            + ".log",
                                                    Utilidades.getHora()
                                                            + " - Se produjo un error interno de la aplicación pausando hilo al leer archivos.\n"
                                                            + e.getMessage()
                                                            + "\r\n");
                                    // An interruption is only logged and printed; the scan goes on
                                    // with the next file.
                                    e.printStackTrace();
                                }
                            }

                        }

                    }

                    // Reported only when logging is on and no PDF matched in this pass.
                    if ((!existeArchivo) && log) {
                        Log.escribir("misalix.log", Utilidades.getFecha()
                                + " - " + Utilidades.getHora()
                                + " - "
                                + "No se encontraron archivos en la ruta indicada.\r\n");
                    }
                }

                else if (log) {
                    // Reached when DirectorioScaner was missing or blank, so directorio stayed
                    // null.
                    Log.escribir("misalix.log", Utilidades.getFecha() + " - "
                            + Utilidades.getHora() + " - "
                            + "La ruta indicada del directorio es vacía.\r\n");
                }

                // The pause between passes happens even when no files were found.
                try {
                    if (log) {
                        Log.escribir("misalix.log", Utilidades.getFecha()
                                + " - "
                                + Utilidades.getHora()
                                + " - "
                                + "Aplicación pausada durante un intervalo de tiempo de "
                                + time + " "
                                + ((time == 1) ? "segundo" : "segundos")
                                + ".\r\n");
                    }

                    // Le ordenamos al recolector de basura que actúe.
                    System.gc();

                    // La periodicidad está en segundos.
                    Thread.sleep(1000 * time);
                } catch (InterruptedException e) {
                    // An interrupted pause only shortens the wait; the loop starts the next pass
                    // at once.
                    Log.escribir("error_" + Utilidades.getFechaArchivo()
                            + ".log", Utilidades.getHora()
                            + " - Se produjo un error en la pausa del hilo.\n"
                            + e.getMessage() + "\r\n");
                    e.printStackTrace();
                }
            }
        }
    }


   

    /***************************************************************************
     * Método para cargar la configuración de la aplicación.
     */
    private void cargaConfiguracion() {
        // Every setting is read from this object; keys that are absent leave the field defaults in
        // place.
        Configuracion cfg = new Configuracion(true);

        // Obtenemos si la aplicación está activa.
        String valorActivo = cfg.getParametro("Activo");

        // Only SI, in any letter case, turns the flag on; any other value keeps the default false.
        if ((valorActivo != null) && valorActivo.equalsIgnoreCase("SI")) {
            activo = true;
        }

        // Obtenemos si hay que loguear.
        String valorLog = cfg.getParametro("Log");

        // Sets the static flag shared by the whole class, including getServiceInstance.
        if ((valorLog != null) && valorLog.equalsIgnoreCase("SI")) {
            log = true;
        }

        // Obtenemos el tamaño máximo de fichero.
        String valorTamano = cfg.getParametro("TamanoMaximoFichero");

        // A value of -1 or a non-numeric value both leave tamano at -1.
        if ((valorTamano != null) && (!valorTamano.equals("-1"))) {
            try {
                tamano = Integer.parseInt(valorTamano);
            } catch (NumberFormatException nfe) {
                tamano = -1;
            }
        }

        // Obtenemos el mail de aviso.
        String valorMail = cfg.getParametro("MailAviso");

        // Blank values are treated like missing ones and leave the field null.
        if ((valorMail != null) && (!valorMail.equals(""))) {
            mail = valorMail;
        }

        // Obtenemos el identificativo del colegio.
        String valorColegio = cfg.getParametro("Colegio");

        if ((valorColegio != null) && (!valorColegio.equals(""))) {
            colegio = valorColegio;
        }

        // Obtenemos la periodicidad de la comprobación.
        String valorPeriodicidad = cfg.getParametro("Periodicidad");

        // A non-numeric value falls back to 60 seconds, and a missing key keeps the default of 60.
        if (valorPeriodicidad != null) {
            try {
                time = Integer.parseInt(valorPeriodicidad);
            } catch (NumberFormatException nfe) {
                time = 60;
            }
        }

        // Obtenemos el directorio donde se almacenan los ficheros.
        String valorDirectorio = cfg.getParametro("DirectorioScaner");

        // The File is built here but not checked for existence; runScan tolerates a missing
        // directory on each pass.
        if ((valorDirectorio != null) && (!valorDirectorio.equals(""))) {
            directorio = new File(valorDirectorio);
        }

        // Obtenemos la dirección del servidor para el upload.
        String valorServidor = cfg.getParametro("ServidorUpload");

        if ((valorServidor != null) && (!valorServidor.equals(""))) {
            serverUpload = valorServidor;
        }

        // Obtenemos el usuario.
        String valorUsuario = cfg.getParametro("Usuario");

        if ((valorUsuario != null) && (!valorUsuario.equals(""))) {
            usuario = valorUsuario;
        }

        // Obtenemos el almacen de certificados.
        String valorAlmacen = cfg.getParametro("AlmacenCertificados");

        if ((valorAlmacen != null) && (!valorAlmacen.equals(""))) {
            almacen = valorAlmacen;
        }

        // Obtenemos la contraseña del almacén de certificados.
        String valorPassword = cfg.getParametro("PasswordAlmacen");

        if ((valorPassword != null) && (!valorPassword.equals(""))) {
            passwordAlmacen = valorPassword;
        }
        
        // Unlike the other numeric settings, a parse failure here is not caught, so it propagates
        // out to the constructor's catch.
        String valorMaxDias = cfg.getParametro("MaxDiasFicherosTemporales");

        if (valorMaxDias != null) 
        { 
        	// Any whole number is accepted as a day count, including 0.
        	MaxDiasFicherosTemporales = Long.parseLong(valorMaxDias);
            
        }
        
        String valorRutaTemp = cfg.getParametro("RutaCarpetaTemp");

        // A blank or missing value keeps the empty default path.
        if ((valorRutaTemp != null) && (!valorRutaTemp.equals(""))) {
        	RutaCarpetaTemp = valorRutaTemp;
        }
    }

    /***************************************************************************
     * Método para importar los certificados personalizados de confianza.
     */
    public void establecerCertificadosConfianza() {
        // Establece las propiedades del almacén de certificados de confianza
        // activos por defecto.
        System.setProperty("javax.net.ssl.trustStore", almacen);
        // These properties are JVM-wide, so every later SSL connection that uses the default trust
        // store, including those made by HiloArchivo uploads, sees them.
        System.setProperty("javax.net.ssl.trustStorePassword", passwordAlmacen);

        // Establece los valores para que se muestren las operaciones con SSL
        // por consola
        System.setProperty("javax.net.debug", "ssl");

        // Sets the package prefix that URL uses when looking up protocol handlers, so URLs opened
        // afterwards are resolved against it.
        System.setProperty("java.protocol.handler.pkgs",
                "com.sun.net.ssl.internal.www.protocol");
    }
    
    /***************************************************************************
     * Método encargado de detener el servicio.
     */
    public static void cerrarServicio(String[] args) {

        // Logs the shutdown and ends the whole JVM with status 0, which also stops runScan's
        // endless loop.
        Log.escribir("misalix.log", Utilidades.getFecha() + " - "
                + Utilidades.getHora() + " - Aplicación finalizada.\r\n");

        // Exits whether or not any uploads are still running.
        System.exit(0);
    }
}
