/*
 * Builds an AWT settings window that shows the daemon's configuration values in text fields and
 * writes edited values back to a properties file in the working directory. The constructor runs
 * initialize, which creates the labels, then the text fields (filled from the Configuracion held
 * in cfg), then three buttons, and places everything at fixed pixel positions. Aceptar reads the
 * existing properties file and rewrites it, taking each key's new value from its text field or
 * keeping the stored one. Cancelar closes the window without saving, and Restaurar refills the
 * fields from a new Configuracion without writing anything.
 */
package com.misalix.guidaemon;

import com.misalix.daemon.Log;
import com.misalix.guidaemon.iniConfiguration.Configuracion;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Point;
import java.awt.TextField;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Properties;

public class Parametros extends Frame 
{
	private static final long serialVersionUID = 1L;
	
	/* LABEL */
	private Label labelColegio = null;
	private Label labelDirScaner = null;
	private Label labelPeriodicidad = null;
	private Label labelTamMaxFich = null;
	private Label labelMailAviso = null;
	private Label labelFirma = null;
	private Label labelRuta = null;
	private Label labelActivo = null;
	private Label labelLog = null;
	private Label labelIpServer = null;
	private Label labelpuerto = null;
	private Label lableMaxDiasFicheroTemp = null;
	private Label lableRutaCarpetaTemp = null;
	/* TEXTFIELD */
	private TextField textRutaCarpetaTemp = null;
	private TextField textmaxDiasFicheroTemp = null;
	private TextField textDir = null;
	private TextField textPeriodicidad = null;
	private TextField textTam = null;
	private TextField textMail = null;
	private TextField textFirma = null;
	private TextField textRuta = null;
	private TextField textActivo = null;
	private TextField textLog = null;
	private TextField textIp = null;
	private TextField textPuerto = null;
	private TextField textColegio = null;
	/* BOTONES */
	private Button OK = null;
	private Button buttonCancelar = null;
	private Button buttonRestaurar = null;
	/**
	 * One 10-point font is shared by every label and text field, so changing it here resizes all
	 * of them at once.
	 */
	private Font fuente = new Font("Arial", Font.PLAIN,  10);
	/**
	 * Created during field initialisation, before the constructor body runs, so the text field
	 * getters called from initialize can already read parameters from it.
	 */
	private Configuracion cfg = new Configuracion(true);
	/**
	 * Relative path, resolved against the process working directory, so Aceptar reads and writes a
	 * different file if the program is started from another folder.
	 */
	private String rutaFichProperties = "." + File.separator + "misalixDaemoIni.properties";
	/**
	 * Holds the working directory once the constructor finishes; it is still empty while
	 * initialize runs and is read only by the Aceptar click handler.
	 */
	String dirInstalacion = "";
	public Parametros()
	{
		// initialize runs before dirInstalacion is set; this order is safe because dirInstalacion
		// is needed only later, when the user clicks Aceptar.
		initialize();
		dirInstalacion = obtenerDirectorioEjecucion();
	}
	
	/**
	 * Finds the working directory by building the absolute path of the relative name "kk" and
	 * cutting off that name and the separator before it. For example, in /opt/app the path is
	 * /opt/app/kk, indexOf gives 9, and substring(0, 8) returns /opt/app. Constructing a File does
	 * not create anything on disk.
	 */
	private String obtenerDirectorioEjecucion()
	{
		String dir = "";
		File file = new File("kk");
		String path = file.getAbsolutePath();
		int hasta = path.indexOf("kk");
		dir = path.substring(0, hasta - 1);
		Log.escribir("misalix.log", "DIRECTORIO RAIZ: " +dir );
		return dir;
	}
	
	private void initialize()
	{
		// Fixed 420x420 window with resizing disabled, because every component below uses absolute
		// bounds that assume this size.
		setSize (420, 420);
		setBackground(new Color(236,233,216));
		setLocation(new Point (10,10));
		setTitle("Configuración Properties");
		setResizable(false);
		
		// The labels must exist before the setBounds and add calls below, which would throw on a
		// null label.
		iniciarObjetos();
		
		// Each getter builds its field on first call; if the parameter lookup throws, the field
		// stays null and the setFont call that follows fails.
		textPuerto = getTextPuerto();
		textPuerto.setFont(fuente);
		textLog = getTextLog();
		textLog.setFont(fuente);
		textActivo = getTextActivo();
		textActivo.setFont(fuente);
		textRuta = getTextRuta();
		textRuta.setFont(fuente);
		textFirma = getTextFirma();
		textFirma.setFont(fuente);
		textMail = getTextMail();
		textMail.setFont(fuente);
		textTam = getTextTam();
		textTam.setFont(fuente);
		textPeriodicidad = getTextPeriodicidad();
		textPeriodicidad.setFont(fuente);
		textDir = getTextDir();
		textDir.setFont(fuente);
		textIp = getTextIp();
		textIp.setFont(fuente);
		textColegio = getTextColegio();
		textColegio.setFont(fuente);
		textmaxDiasFicheroTemp = getTextmaxDiasFicheroTemp();
		textmaxDiasFicheroTemp.setFont(fuente);
		textRutaCarpetaTemp = getTextRutaCarpetaTemp();
		textRutaCarpetaTemp.setFont(fuente);		
		
		OK = getOK();
		buttonCancelar = getButtonCancelar();
		buttonRestaurar = getButtonRestaurar();
		
		// Buttons sit on one row at y=370, below the last field row at y=333.
		OK.setBounds(43, 370, 70, 20);
		buttonCancelar.setBounds(156, 370, 70, 20);
		buttonRestaurar.setBounds(263, 370, 70, 20);
				
		// Labels start at x=30 and fields at x=170. Rows begin at y=90 and 113 and then step 20
		// pixels to 333, each label lined up with the field that has the same y.
		labelpuerto.setBounds(30, 90, 140, 15);
		labelIpServer.setBounds(30, 113, 140, 15);
		labelLog.setBounds(30, 133, 120, 15);	
		labelActivo.setBounds(30, 153, 140, 15);
		labelRuta.setBounds(30, 173, 140, 15);
		labelFirma.setBounds(30, 193, 140, 15);
		labelMailAviso.setBounds(30, 213, 140, 15);
		labelTamMaxFich.setBounds(30, 233, 140, 15);
		labelPeriodicidad.setBounds(30, 253, 140, 15);
		labelDirScaner.setBounds(30, 273, 140, 15);
		labelColegio.setBounds(30, 293, 140, 15);
		lableMaxDiasFicheroTemp.setBounds(30, 313, 140, 15);
		lableRutaCarpetaTemp.setBounds(30, 333, 140, 15);
		
		textPuerto.setBounds(170, 90, 200, 18);
		textIp.setBounds(170, 113, 200, 18);
		textLog.setBounds(170, 133, 200, 18);
		textActivo.setBounds(170, 153, 200, 18);
		textRuta.setBounds(170, 173, 200, 18);
		textFirma.setBounds(170, 193, 200, 18);
		textMail.setBounds(170, 213, 200, 18);
		textTam.setBounds(170, 233, 200, 18);
		textDir.setBounds(170, 273, 200, 18);
		textPeriodicidad.setBounds(170, 253, 200, 18);
		textColegio.setBounds(170, 293, 200, 18);
		textmaxDiasFicheroTemp.setBounds(170, 313, 200, 18);
		textRutaCarpetaTemp.setBounds(170, 333, 200, 18);
		
		
		add(labelpuerto);
		add(labelIpServer);
		add(labelLog);
		add(labelActivo);
		add(labelRuta);
		add(labelFirma);
		add(labelMailAviso);
		add(labelTamMaxFich);
		add(labelPeriodicidad);
		add(labelDirScaner);
		add(labelColegio);
		add(lableMaxDiasFicheroTemp);
		add(lableRutaCarpetaTemp);
		add(textPuerto);
		add(textLog);
		add(textActivo);
		add(textIp);
		add(textRuta);
		add(textFirma);
		add(textMail);
		add(textTam);
		add(textPeriodicidad);
		add(textDir);
		add(textColegio);
		add(textmaxDiasFicheroTemp);
		add(textRutaCarpetaTemp);

		
		add(OK);
		add(buttonCancelar);
		add(buttonRestaurar);

		setLayout(new BorderLayout ());
		setVisible (true);
		
		// Closing the window only disposes this frame and does not save the fields.
		addWindowListener (new WindowAdapter () 
		{
			public void windowClosing (WindowEvent e)
			{
				dispose();
			}
		});
	}
	
	private void iniciarObjetos()
	{
		labelpuerto = new Label ();
		labelpuerto.setFont(fuente);
		labelpuerto.setText("Puerto Server Actualización");
		
		labelIpServer = new Label ();
		labelIpServer.setFont(fuente);
		labelIpServer.setText("Ip Server Actualización");
		
		labelLog = new Label();
		labelLog.setFont(fuente);
		labelLog.setText("Log");
		
		labelActivo = new Label();
		labelActivo.setFont(fuente);
		labelActivo.setText("Activo");
		
		labelRuta = new Label();
		labelRuta.setFont(fuente);
		labelRuta.setText("Ruta PKCS12");
		
		labelFirma = new Label ();
		labelFirma.setFont(fuente);
		labelFirma.setText("Firma");
		
		labelMailAviso = new Label ();
		labelMailAviso.setFont(fuente);
		labelMailAviso.setText("Mail Aviso");
		
		labelTamMaxFich = new Label ();
		labelTamMaxFich.setFont(fuente);
		labelTamMaxFich.setText("Tamaño Máximo Fichero");
		
		labelPeriodicidad = new Label();
		labelPeriodicidad.setFont(fuente);
		labelPeriodicidad.setText("Periodicidad"); 
		
		labelDirScaner = new Label();
		labelDirScaner.setFont(fuente);
		labelDirScaner.setText("Directorio Scaner");
		
		labelColegio = new Label();
		labelColegio.setFont(fuente);
		labelColegio.setText("Colegio");
		
		lableMaxDiasFicheroTemp = new Label();
		lableMaxDiasFicheroTemp.setFont(fuente);
		lableMaxDiasFicheroTemp.setText("Máximo Días Ficheros Temp");
		
		lableRutaCarpetaTemp = new Label();
		lableRutaCarpetaTemp.setFont(fuente);
		lableRutaCarpetaTemp.setText("Ruta Carpeta Ficheros Temp");
	}
	
	/**
	 * Every text field getter below follows the same lazy pattern: create the field once, with its
	 * initial text taken from cfg under a fixed parameter name, and swallow any Throwable so
	 * construction goes on.
	 */
	private TextField getTextDir()
	{
		if (textDir == null)
		{
			try
			{
				String dir = cfg.getParametro("DirectorioScaner");
				textDir = new TextField(dir);
				
			}
			catch (Throwable e)
			{
			}
		}
		
		return textDir;
	}
	
	private TextField getTextPeriodicidad()
	{
		if (textPeriodicidad == null)
		{
			try
			{
				String periodicidad = cfg.getParametro("Periodicidad");
				textPeriodicidad = new TextField(periodicidad);
				
			}
			catch (Throwable e)
			{
			}
		}
		
		return textPeriodicidad;
	}
	
	private TextField getTextTam()
	{
		if (textTam == null)
		{
			try
			{
				String tam = cfg.getParametro("TamanoMaximoFichero");
				textTam = new TextField(tam);
				
			}
			catch (Throwable e)
			{
			}
		}		
		return textTam;
	}
	
	private TextField getTextMail()
	{
		if (textMail == null)
		{
			try
			{
				String mail = cfg.getParametro("MailAviso");
				textMail = new TextField(mail);
				
			}
			catch (Throwable e)
			{
			}
		}
		
		return textMail;
	}
	
	private TextField getTextFirma()
	{
		if (textFirma == null)
		{
			try
			{
				String firma = cfg.getParametro("Firma");
				textFirma = new TextField(firma);
				
			}
			catch (Throwable e)
			{
			}
		}
		
		return textFirma;
	}
	
	private TextField getTextRuta()
	{
		if (textRuta == null)
		{
			try
			{
				String ruta = cfg.getParametro("RutaPKCS12");
				textRuta = new TextField(ruta);
				
			}
			catch (Throwable e)
			{
			}
		}
		
		return textRuta;
	}
	
	private TextField getTextActivo()
	{
		if (textActivo == null)
		{
			try
			{
				String activo = cfg.getParametro("Activo");
				textActivo = new TextField(activo);
				
			}
			catch (Throwable e)
			{
			}
		}
		
		return textActivo;
	}
	
	private TextField getTextLog()
	{
		if (textLog == null)
		{
			try
			{
				String log = cfg.getParametro("Log");
				textLog = new TextField(log);
				
			}
			catch (Throwable e)
			{
			}
		}
		
		return textLog;
	}
	
	private TextField getTextIp()
	{
		if (textIp == null)
		{
			try
			{
				String ip = cfg.getParametro("IpServerActualizacion");
				textIp = new TextField(ip);
				
			}
			catch (Throwable e)
			{
			}
		}
		
		return textIp;
	}
	
	private TextField getTextPuerto()
	{
	if (textPuerto == null)
	{
		try
		{
			String puerto = cfg.getParametro("PuertoServerActualizacion");
			textPuerto = new TextField (puerto);
		}
		catch (Throwable e)
		{
		}
	}
	
	return textPuerto;
	}
	
	private TextField getTextColegio()
	{
		if (textColegio == null)
		{
			try
			{
				String colegio = cfg.getParametro("Colegio");
				textColegio = new TextField(colegio);
				
			}
			catch (Throwable e)
			{
			}
		}
		
		return textColegio;
	}
	
	/**
	 * Public, unlike most of the other field getters, so other code can reach this field; after
	 * initialize it always returns the same instance.
	 */
	public TextField getTextmaxDiasFicheroTemp()
	{
		if (textmaxDiasFicheroTemp == null)
		{
			try
			{
				String maxDiasFicheroTemp = cfg.getParametro("MaxDiasFicherosTemporales");
				textmaxDiasFicheroTemp = new TextField(maxDiasFicheroTemp);
				
			}
			catch (Throwable e)
			{
			}
		}
		
		return textmaxDiasFicheroTemp;
	}
	
	public TextField getTextRutaCarpetaTemp()
	{
		if (textRutaCarpetaTemp == null)
		{
			try
			{
				String rutaCarpetaTemp = cfg.getParametro("RutaCarpetaTemp");
				textRutaCarpetaTemp = new TextField(rutaCarpetaTemp);
				
			}
			catch (Throwable e)
			{
			}
		}
		
		return textRutaCarpetaTemp;
	}
	
	/**
	 * The click handler attached here is the only code path that writes to the properties file.
	 */
	private Button getOK() 
	{
		if (OK == null) 
		{
			try 
			{
				OK = new Button();
				OK.setLabel("Aceptar");
				OK.addMouseListener(new MouseAdapter() 
				{
					public void mouseClicked(MouseEvent e) 
					{
						// The old file is loaded first, so only keys already present in it are
						// written back; a field whose key is missing from the file is never saved.
						Properties p = new Properties();
						try
						{
					 		// A missing or unreadable file ends in the IOException handler below,
					 		// with the stack trace printed and nothing written.
					 		InputStream is = new FileInputStream(rutaFichProperties);
					 		p.load(is);
					 		is.close();
							
					 		Enumeration enumn = p.keys();
							String clave;
							// A fresh Properties collects the output, so the rewritten file holds
							// exactly the loaded key set with updated values.
							Properties properties = new Properties();
							while(enumn.hasMoreElements())
							{ 
								// The cast holds because Properties.load stores every key as a
								// String.
								clave = (String) enumn.nextElement();
								// Each known key takes the current text of its field.
								// ServidorUpload, Usuario, AlmacenCertificados and PasswordAlmacen
								// have no field and are copied unchanged from the loaded file.
								if (clave.equals("Colegio"))
									properties.put(clave, textColegio.getText());
								else if (clave.equals("DirectorioScaner"))
									properties.put(clave, textDir.getText());
								else if (clave.equals("Periodicidad"))
									properties.put(clave, textPeriodicidad.getText());
								else if (clave.equals("TamanoMaximoFichero"))
									properties.put(clave, textTam.getText());
								else if (clave.equals("MailAviso"))
									properties.put(clave, textMail.getText());
								else if (clave.equals("Firma"))
									properties.put(clave, textFirma.getText());
								else if (clave.equals("RutaPKCS12"))
									properties.put(clave, textRuta.getText());
								else if (clave.equals("Activo"))
									properties.put(clave, textActivo.getText());
								else if (clave.equals("Log"))
									properties.put(clave, textLog.getText());
								else if (clave.equals("IpServerActualizacion"))
									properties.put(clave, textIp.getText());
								else if (clave.equals("PuertoServerActualizacion"))
									properties.put(clave, textPuerto.getText());
								else if (clave.equals("ServidorUpload"))
									properties.put(clave, p.getProperty("ServidorUpload"));
								else if (clave.equals("Usuario"))
									properties.put(clave, p.getProperty("Usuario"));
								else if (clave.equals("AlmacenCertificados"))
									properties.put(clave, p.getProperty("AlmacenCertificados"));
								else if (clave.equals("PasswordAlmacen"))
									properties.put(clave, p.getProperty("PasswordAlmacen"));
								else if (clave.equals("MaxDiasFicherosTemporales"))
									properties.put(clave, textmaxDiasFicheroTemp.getText());
								else if (clave.equals("RutaCarpetaTemp"))
								{
									// A temp folder equal to the install directory is not saved;
									// the old value is kept. The comparison trims and ignores case
									// and accepts a trailing separator. For example, with
									// dirInstalacion /opt/app, the text "/OPT/APP/ " matches
									// dirInstalacion2 and the old RutaCarpetaTemp stays.
									String dir = textRutaCarpetaTemp.getText();
									String dirInstalacion2 = dirInstalacion + File.separatorChar;
									if (dir.toUpperCase().trim().equals(dirInstalacion.toUpperCase().trim()) || dir.toUpperCase().trim().equals(dirInstalacion2.toUpperCase().trim()))
										properties.put(clave, p.getProperty("RutaCarpetaTemp"));
									else
										properties.put(clave, textRutaCarpetaTemp.getText());
								}
								else
									properties.put(clave, textPuerto.getText());
							}

							// Opened with append=false, so the file is replaced completely.
							// Properties.store writes the comment and a timestamp header, and key
							// order can differ from the original.
							OutputStream os = new FileOutputStream(rutaFichProperties, false);
							properties.store(os, "Prueba del fichero de Properties");
							os.close();
						}
						catch(IOException es)
						{
							es.printStackTrace();
						}
					
					}
				});
			}
			catch (Throwable e1) 
			{
			}
		}
		return OK;
	}
	
	/**
	 * Cancelar only disposes the window; edits in the fields are discarded and the file is left
	 * untouched.
	 */
	private Button getButtonCancelar() 
	{
		if (buttonCancelar == null) 
		{
			try 
			{
				buttonCancelar = new Button();
				buttonCancelar.setLabel("Cancelar");
				buttonCancelar.addMouseListener(new MouseAdapter() 
				{
					public void mouseClicked(MouseEvent e) 
					{
						dispose();
					}
				});
			}
			catch (Throwable e1) 
			{
			}
		}
		return buttonCancelar;
	}
	
	/**
	 * Restaurar resets the fields to the values the configuration gives at click time. It does not
	 * write the file, so the values stay on screen only until Aceptar is clicked.
	 */
	private Button getButtonRestaurar() 
	{
		if (buttonRestaurar == null) 
		{
			try
			{
				buttonRestaurar = new Button();
				buttonRestaurar.setLabel("Restaurar");
				buttonRestaurar.addMouseListener(new MouseAdapter() 
				{
					public void mouseClicked(MouseEvent e) 
					{
						// A new Configuracion per click, shadowing the cfg field, so values are
						// read again instead of reusing the instance from construction.
						Configuracion cfg = new Configuracion(true);
						
						textColegio.setText(cfg.getParametro("Colegio"));
						textPeriodicidad.setText(cfg.getParametro("Periodicidad"));
						textTam.setText(cfg.getParametro("TamanoMaximoFichero"));
						textMail.setText(cfg.getParametro("MailAviso"));
						textFirma.setText(cfg.getParametro("Firma"));
						textRuta.setText(cfg.getParametro("RutaPKCS12"));
						textActivo.setText(cfg.getParametro("Activo"));
						textLog.setText(cfg.getParametro("Log"));
						textIp.setText(cfg.getParametro("IpServerActualizacion"));
						textPuerto.setText(cfg.getParametro("PuertoServerActualizacion"));
						textDir.setText(cfg.getParametro("DirectorioScaner"));
						textmaxDiasFicheroTemp.setText(cfg.getParametro("MaxDiasFicherosTemporales"));
						// This handler catches nothing, so a null field or a failing lookup throws
						// inside the click event.
						textRutaCarpetaTemp.setText(cfg.getParametro("RutaCarpetaTemp"));					}
				});
			}
			catch (Throwable e1)
			{
			}
		}
		return buttonRestaurar;
	}
	
}
