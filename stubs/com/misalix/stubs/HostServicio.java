/*
 * STAND-IN (stubs/): sustituye al envoltorio de servicios de Windows que aloja
 * com.misalix.daemon.UtilScan como el servicio "MisalixDaemon". Lo arranca el net
 * de stubs/; cuando aparece el fichero de parada que recibe como argumento, llama
 * a UtilScan.cerrarServicio dentro de la JVM del daemon.
 */
package com.misalix.stubs;

import com.misalix.daemon.UtilScan;

import java.io.File;

/**
 * Aloja el daemon como lo haría el servicio de Windows.
 */
public class HostServicio {

	public static void main(final String[] args) {
		final File parada = new File(args[0]);
		Thread vigilante = new Thread() {
			public void run() {
				while (!parada.exists()) {
					try {
						Thread.sleep(300);
					} catch (InterruptedException e) {
						return;
					}
				}
				parada.delete();
				UtilScan.cerrarServicio(args);
			}
		};
		vigilante.setDaemon(true);
		vigilante.start();
		UtilScan.main(args);
	}
}
