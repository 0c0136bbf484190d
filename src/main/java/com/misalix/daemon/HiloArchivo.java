/*
 * Processes one file on its own thread, from creation to upload. The constructor stores the
 * settings, gives the instance a unique number taken from the clock and starts the thread. run()
 * makes a working folder named after that number, with a "temp" subfolder inside it, and moves the
 * file into the working folder. If tamano is positive, it splits the file into parts in the
 * subfolder; otherwise it keeps the file whole. It then uploads the parts, or the whole file,
 * through Uploader, and finally deletes the parts and the subfolder. The error flag, set by a
 * failed split or upload, skips the upload and picks the closing log message.
 */
package com.misalix.daemon;

import com.misalix.uploadcore.Uploader;
import com.misalix.uploadcore.exceptiones.ServerUploadKOException;
import com.misalix.uploadcore.exceptiones.ServerUploadUrlKOException;
import com.misalix.uploadcore.file.FileSplitter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.GregorianCalendar;

/**
* CLASE USADA PARA PROCESAR LOS FICHEROS DE MISALIX DE FORMA PARALELA
*
*/

public class HiloArchivo extends Thread {

	/**
	 * Source file as handed in. After the move it still holds the original path, which the error
	 * handlers use to move the file back.
	 */
	private File archivo = null;
	/**
	 * Unique number for this instance; it names the working folder "misalix_tmp-<tmp>".
	 */
	private long tmp = 0;
	/**
	 * Last number handed out to any instance. It is read and written only while holding the class
	 * lock in the constructor.
	 */
	private static long ultimoTmp = 0;
	/**
	 * Part size passed to FileSplitter. A value of zero or less, including the default -1, means
	 * the file is uploaded whole.
	 */
	private int tamano = -1;
	
	private String RutaCarpetaTemp = "";
	private String temp = "temp";
	private String serverUpload = "";
	private String oficina = "";
	private String usuario = "";
	private boolean log =  false;
	/**
	 * Set to true when the split or the upload fails. When set, the upload is skipped and the
	 * working folder is removed at the end.
	 */
	private boolean error = false;
	
	String directorioEjecuion = "";

	
    /**
     * Each step uses the folder created by the step before it, so the order here is create, move,
     * split, upload, clean up.
     */
    public void run() { 

    	if ( log ) {
    		Log. escribir(Constantes.NOMBRE_LOG_GENERAL + Constantes.EXTENSION_LOG, Utilidades.getFecha() + " - " + Utilidades.getHora() + " - Comienza ejecución pararela para " + this.archivo.getName() +  "\r\n");
    	}
    	
    	/////////////////////////////////////////////////////////////////////////////////////////
    	// Obtenemos la carpeta temporal del fichero del directorio temporal raiz
    	/////////////////////////////////////////////////////////////////////////////////////////
    	
    	File carpetaTemporal = new File(this.RutaCarpetaTemp + File.separatorChar + "misalix_tmp-" + String.valueOf(this.tmp));

    	// The folder is created only if missing, so reusing an existing path does not stop the
    	// run.
    	if ( !carpetaTemporal.exists() ) {
    		carpetaTemporal.mkdir();
    	}
    	if ( log ) {
    		Log. escribir(Constantes.NOMBRE_LOG_GENERAL + Constantes.EXTENSION_LOG, Utilidades.getFecha() + " - " + Utilidades.getHora() + " - Carpeta temporal creada para " + this.archivo.getName() + " en " + carpetaTemporal.getAbsolutePath() + "\r\n");
    	}
    	
    	/////////////////////////////////////////////////////////////////////////////////////////
    	// Dentro obtenemos la carpeta donde se guardarán las partes del archivo particionado
    	/////////////////////////////////////////////////////////////////////////////////////////
    	
    	File carpetaParticiones = new File( carpetaTemporal.getPath() + File.separatorChar + this.temp);
    	if ( !carpetaParticiones.exists() ) {
    		carpetaParticiones.mkdir();
    	}
    	if ( log ) {
    		Log. escribir(Constantes.NOMBRE_LOG_GENERAL + Constantes.EXTENSION_LOG, Utilidades.getFecha() + " - " + Utilidades.getHora() + " - Carpeta temporal creada para " + this.archivo.getName() + " en " + carpetaParticiones.getAbsolutePath() + "\r\n");
    	}
    	
    	/////////////////////////////////////////////////////////////////////////////////////////
    	// Ahora movemos todo el fichero al directorio temporal, una vez movido trabajaremos con el.
    	/////////////////////////////////////////////////////////////////////////////////////////
    	
    	File archivoTemporal = new File(carpetaTemporal.getPath() + File.separatorChar + this.archivo.getName());
    	// From here on the code works on archivoTemporal. archivo keeps the old path so the file
    	// can be moved back.
    	archivo.renameTo(archivoTemporal);
    	if ( log ) {
    		Log. escribir(Constantes.NOMBRE_LOG_GENERAL + Constantes.EXTENSION_LOG, Utilidades.getFecha() + " - " + Utilidades.getHora() + " - El archivo " + this.archivo.getName() +  " ha sido movido a la carpeta " + carpetaTemporal.getAbsolutePath() + "\r\n");
    	}
    	
    	/////////////////////////////////////////////////////////////////////////////////////////
    	// Comenzamos el split
    	/////////////////////////////////////////////////////////////////////////////////////////
    	
    	//Solo hacer split si el tamaño maximo es mayor que cero, es decir que habra que partirlo en paquetes
		if ( tamano > 0 ) {
			
			if ( log ) {
				Log. escribir(Constantes.NOMBRE_LOG_GENERAL + Constantes.EXTENSION_LOG, Utilidades.getFecha() + " - " + Utilidades.getHora() + " - El tamaño de partición para cada archivo es mayor que 0 (" + this.archivo.getName() + ")\r\n");
				Log. escribir(Constantes.NOMBRE_LOG_GENERAL + Constantes.EXTENSION_LOG, Utilidades.getFecha() + " - " + Utilidades.getHora() + " - Comienza el split del archivo " + this.archivo.getName() + ". Todas las partes serán creadas en la carpeta: " + carpetaParticiones.getAbsolutePath() + "\r\n");
			}
			
			FileSplitter fs = new FileSplitter();
			fs.setDigitsArrangement(5);
			fs.setSplitSize(tamano);
			
			try {
				// Writes the parts into the partition subfolder. The final false argument is
				// passed through to the library as is.
				fs.cut(archivoTemporal, carpetaParticiones.getAbsolutePath(), false);

			} catch (IOException ioe) {
				Log. escribir(Constantes.NOMBRE_LOG_ERROR  + Utilidades.getFechaArchivo() + Constantes.EXTENSION_LOG, Utilidades.getHora() + " - Se produjo un error al partir el archivo " + this.archivo.getName() + ": " + ioe.getMessage() + "\r\n");
				// Returns the file to its original path. Setting error then skips the upload,
				// while the cleanup below still runs.
				archivoTemporal.renameTo(archivo);
				error = true;
				ioe.printStackTrace();
			}
			
		} else {
			if ( log ) {
				// This branch handles every tamano of zero or less, for example 0 or the default
				// -1.
				Log. escribir(Constantes.NOMBRE_LOG_GENERAL + Constantes.EXTENSION_LOG, Utilidades.getFecha() + " - " + Utilidades.getHora() + " - El tamaño de partición para cada archivo es menor que 0 (" + this.archivo.getName() + "). No se partirá.\r\n");
			}
		}

		/////////////////////////////////////////////////////////////////////////////////////////
		// Envio de las partes al servidor
		/////////////////////////////////////////////////////////////////////////////////////////

		if ( !error ) {
			// Raw list of File objects, either every part or the single moved file, passed to
			// Uploader.
			ArrayList files = new ArrayList();
			
			if ( tamano > 0 ) {
				// Adds each entry of the partition folder in the order listFiles returns, which
				// java.io.File does not guarantee to be sorted.
				for ( int x = 0 ; x < carpetaParticiones.list().length; x++) {
					files.add(carpetaParticiones.listFiles()[x]);
				}
			} else {
				// la carpeta temporal tambien contiene la carpeta de particiones
				files.add(archivoTemporal);
			}
			
			//UPLOAD
	        if ( log ) {
	        	Log. escribir(Constantes.NOMBRE_LOG_GENERAL + Constantes.EXTENSION_LOG, Utilidades.getFecha() + " - " + Utilidades.getHora() + " - Comienza el upload del fichero " + this.archivo.getName() + "\r\n");
	        }
			// The original file name goes along with the parts, so the upload is tied to the
			// source name and not to the part names.
			Uploader uploaderFiles = new Uploader(files, this.archivo.getName(),this.serverUpload);
	
			try {
				// The oficina and usuario given to the constructor go with the upload call.
				uploaderFiles.subirArrayFicheros(oficina, usuario);
		    } catch (ServerUploadKOException e) { 
		    	Log. escribir(Constantes.NOMBRE_LOG_ERROR  + Utilidades.getFechaArchivo() + Constantes.EXTENSION_LOG, Utilidades.getHora() + " - Se produjo un error en el upload del fichero " + this.archivo.getName() + ".\n" + e.getMessage() + "\r\n");
		    	// Same recovery as a failed split: the file goes back to its original path and the
		    	// error flag is set.
		    	archivoTemporal.renameTo(archivo);
				error = true;
				e.printStackTrace();
		    } catch (ServerUploadUrlKOException e) {
		    	Log.escribir(Constantes.NOMBRE_LOG_ERROR  + Utilidades.getFechaArchivo() + Constantes.EXTENSION_LOG, Utilidades.getHora() + " - Se produjo un error en el upload del fichero URL " + this.archivo.getName() + ".\n" + e.getMessage() + "\r\n");
		    	archivoTemporal.renameTo(archivo);
				error = true;
				e.printStackTrace();
		    }
		}
		
		/////////////////////////////////////////////////////////////////////////////////////////
		// Borrado de todas las partes del fichero particionado y del directorio
		/////////////////////////////////////////////////////////////////////////////////////////

		if ( carpetaParticiones.exists() ) {

			if ( log ) {
				Log. escribir(Constantes.NOMBRE_LOG_GENERAL + Constantes.EXTENSION_LOG, Utilidades.getFecha() + " - " + Utilidades.getHora() + " - Borrando todas las partes del fichero particionado: " + this.archivo.getName() + " en el directorio: " + carpetaParticiones.getAbsolutePath() + "\r\n");
			}
			
			// The subfolder always exists here because it was created before the split. In the
			// unsplit case it is usually empty.
			File[] lista = carpetaParticiones.listFiles();

			if ( log ) {
				Log. escribir(Constantes.NOMBRE_LOG_GENERAL + Constantes.EXTENSION_LOG, Utilidades.getFecha() + " - " + Utilidades.getHora() + " - Número de archivos : " + lista.length + "\r\n");
			}
			
			// Deletes from the last entry down to the first. A failure is logged with its index
			// and hidden flag, and the loop then goes on to the next entry.
			for(int x = lista.length-1 ; x >= 0 ; x-- ) {

				try {
					if ( !lista[x].delete() ) {
						Log. escribir(Constantes.NOMBRE_LOG_GENERAL + Constantes.EXTENSION_LOG, Utilidades.getFecha() + " - " + Utilidades.getHora() + " - IMPOSIBLE BORRAR " + x + " " + lista[x].isHidden() + "\r\n");
					}
				} catch(SecurityException se) {
					Log. escribir(Constantes.NOMBRE_LOG_GENERAL + Constantes.EXTENSION_LOG, Utilidades.getFecha() + " - " + Utilidades.getHora() + " - IMPOSIBLE BORRAR " + x + " " + lista[x].isHidden() + "\r\n");
				}  catch(Exception e) {
					Log. escribir(Constantes.NOMBRE_LOG_GENERAL + Constantes.EXTENSION_LOG, Utilidades.getFecha() + " - " + Utilidades.getHora() + " - IMPOSIBLE BORRAR EXCEPCION " + x + " " + lista[x].isHidden() + "\r\n");
				}  catch(Throwable th) {
					Log. escribir(Constantes.NOMBRE_LOG_GENERAL + Constantes.EXTENSION_LOG, Utilidades.getFecha() + " - " + Utilidades.getHora() + " - IMPOSIBLE BORRAR THROWABLE " + x + " " + lista[x].isHidden() + "\r\n");
				} 
				
			}

			if ( log ) {
				Log. escribir(Constantes.NOMBRE_LOG_GENERAL + Constantes.EXTENSION_LOG, Utilidades.getFecha() + " - " + Utilidades.getHora() + " - Todas las partes del fichero particionado " + this.archivo.getName() + " en el directorio: " + carpetaParticiones.getAbsolutePath() + " fueron eliminadas.\r\n");
				Log. escribir(Constantes.NOMBRE_LOG_GENERAL + Constantes.EXTENSION_LOG, Utilidades.getFecha() + " - " + Utilidades.getHora() + " - Borrando directorio del fichero particionado (" + this.archivo.getName()   + " ," + carpetaParticiones.getAbsolutePath() + ")" + "\r\n");
			}
			
			// This runs after the loop because File.delete removes only empty directories.
			carpetaParticiones.delete();

			// This line is written even when log is false.
			Log. escribir(Constantes.NOMBRE_LOG_GENERAL + Constantes.EXTENSION_LOG, Utilidades.getFecha() + " - " + Utilidades.getHora() + " - Directorio del fichero particionado " + this.archivo.getName() + " ha sido eliminado (" + carpetaParticiones.getAbsolutePath() + ")" + "\r\n");
		}
		
		// On success, the moved file and the working folder are not deleted here.
		if (!error) {
			Log. escribir(Constantes.NOMBRE_LOG_GENERAL + Constantes.EXTENSION_LOG, Utilidades.getFecha() + " - " + Utilidades.getHora() + " - Termina ejecución pararela para " + this.archivo.getName() +  " con éxito." + "\r\n");
		} else {
			// The file has already been moved back and the subfolder removed, so this tries to
			// delete the working folder itself.
			carpetaTemporal.delete();
			Log. escribir(Constantes.NOMBRE_LOG_GENERAL + Constantes.EXTENSION_LOG, Utilidades.getFecha() + " - " + Utilidades.getHora() + " - Termina ejecución pararela para " + this.archivo.getName() +  " con errores. Archivo no subido." + "\r\n");				
		}

    }

    /**
     * Creating an instance starts processing right away. There is no separate call to start the
     * thread.
     */
    public HiloArchivo( File archivo, int tamano, String serverUpload, String oficina , String usuario, boolean log,String RutaCarpetaTemp ) {
    	
    	this.archivo = archivo; 
    	this.tamano = tamano;
    	this.serverUpload = serverUpload;
    	this.oficina = oficina;
    	this.usuario = usuario;
    	this.log = log;
    	this.RutaCarpetaTemp = RutaCarpetaTemp;
    	// If two instances are built in the same millisecond, say 1000, the first gets 1000 and
    	// the second gets max(1000, 1001) = 1001.
    	synchronized (HiloArchivo.class) {
    		// dos hilos nunca comparten carpeta temporal, aunque se creen en el mismo milisegundo
    		this.tmp = Math.max(GregorianCalendar.getInstance().getTimeInMillis(), ultimoTmp + 1);
    		ultimoTmp = this.tmp;
    	}
        // This is called last, so every field is set before run() reads it on the new thread.
        start();
    }

}
