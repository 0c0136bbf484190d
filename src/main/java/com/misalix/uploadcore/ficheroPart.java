/*
 * Splits a file into numbered part files inside a folder, then returns the files in that folder
 * whose names, with the "." plus extension plus digits suffix removed, equal fileName. The list
 * keeps the order File.listFiles gives, which is not guaranteed to be sorted.
 */
package com.misalix.uploadcore;

import com.misalix.uploadcore.exceptiones.FileSplitterKOException;
import com.misalix.uploadcore.file.FileSplitter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class ficheroPart {

	public static ArrayList trocear(String rutaFichero, String path, String fileName, 
			String splitExtension, int splitSize, int splitDigitsArrangement)
	throws FileSplitterKOException
	{
		File file = new File(rutaFichero);

		// Preparación del array donde retornamos los ficheros
		ArrayList files = new ArrayList();

		FileSplitter splitter = new FileSplitter(splitExtension, splitSize, splitDigitsArrangement);

		try 
		{
			splitter.cut(file.getAbsolutePath(), path, false);
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
			throw new FileSplitterKOException();
		}

		File folder = new File(path);
		// listFiles returns null when path is not a directory, and the loop then throws
		// NullPointerException.
		File[] listOfFiles = folder.listFiles();

		for (int i = 0; i < listOfFiles.length; i++) 
		{
			// Example: extension "part" with 5 digits turns "doc.pdf.part00003" into "doc.pdf",
			// since 4+5+1 characters are cut. The length check keeps that cut from going below
			// zero.
			if (listOfFiles[i].isFile() && listOfFiles[i].getName().length() > splitExtension.length() + splitDigitsArrangement) 
			{
				String name = listOfFiles[i].getName();
				name = name.substring(0, name.length() - splitExtension.length()
						- splitDigitsArrangement - 1);

				// Matching part files left over from earlier cuts in the same folder are returned
				// too.
				if (name.equals(fileName)) 
				{
					files.add(listOfFiles[i]);
				}
			}
		}

		return files;
	}

}
