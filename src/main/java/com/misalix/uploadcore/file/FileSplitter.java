package com.misalix.uploadcore.file;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Clase que se ocupa de dividir un fichero en trozos o partes o restaurarlos..
 * 
 */
public class FileSplitter {

	// Divider part files size.
	private int splitSize = 0;

	// File extension for parts.
	private String splitExtension = "part";

	// Digits arrangement for parts numbers.
	private int digitsArrangement = 5;

	/**
	 * 
	 * Constructor.
	 * 
	 * 
	 */
	public FileSplitter() {

	}

	/**
	 * Sets all atributes
	 * 
	 * @param splitExtension
	 * @param splitSize
	 * @param digitsArrangement
	 */
	public FileSplitter(String splitExtension, int splitSize,
			int digitsArrangement) {

		this.splitExtension = splitExtension;
		this.splitSize = splitSize;
		this.digitsArrangement = digitsArrangement;
	}

	/**
	 * 
	 * @return int
	 */
	public int getSplitSize() {
		return splitSize;
	}

	/**
	 * 
	 * @return int
	 */
	public int getDigitsArrangement() {
		return digitsArrangement;
	}

	/**
	 * 
	 * @param digitsArrangement
	 */
	public void setDigitsArrangement(int digitsArrangement) {
		this.digitsArrangement = digitsArrangement;
	}

	/**
	 * 
	 * @return String
	 */
	public String getSplitExtension() {
		return splitExtension;
	}

	/**
	 * 
	 * @param splitExtension
	 */
	public void setSplitExtension(String splitExtension) {
		this.splitExtension = splitExtension;
	}

	/**
	 * 
	 * Split a file.
	 * 
	 * @param absolutFileName
	 * @param outFolder
	 * @param dropSource
	 * @throws IOException
	 * 
	 */
	public void cut(String absolutFileName, String outFolder, boolean dropSource)
			throws IOException {

		File file = new File(absolutFileName);

		cut(file, outFolder, dropSource);
	}

	/**
	 * 
	 * Split a file.
	 * 
	 * @param file
	 * @param outFolder
	 * @param dropSource
	 * @throws IOException
	 */
	public void cut(File file, String outFolder, boolean dropSource)
			throws IOException {
		BufferedInputStream is = new BufferedInputStream(new FileInputStream(file.getAbsoluteFile()));
		try {
			cutFile(is, file.getName(), outFolder);
		} catch (IOException e) {
			throw e;
		} finally {
			is.close();
		}
		// Reached only after every part is written and the input is closed. An exception skips the
		// deletion.
		if (dropSource) {
			file.delete();
		}
	}

	/**
	 * 
	 * Cut a file.
	 * 
	 * @param is
	 * @param fileName
	 * @param outFolder
	 * @throws IOException
	 * 
	 */

	private void cutFile(InputStream is, String fileName, String outFolder)
			throws IOException {
		int b;
		// Part numbers start at 0.
		int part = 0;
		BufferedOutputStream os = null;
		int byteOfPart = 0;

		while ((b = is.read()) != -1) {
			if (os == null) {
				String strPart = String.valueOf(part);
				// Left-pads with zeros, e.g. part 7 with 5 digits gives "00007". Longer numbers
				// are not cut.
				for (int i = strPart.length(); i < digitsArrangement; i++) {
					strPart = "0" + strPart;
				}
				os = new BufferedOutputStream(new FileOutputStream(outFolder
						+ File.separatorChar + fileName + "." + splitExtension
						+ strPart));
			}

			os.write(b);

			// Each part holds exactly splitSize bytes except the last, e.g. splitSize 3 and 7
			// bytes give parts of 3, 3 and 1. A part file opens only on its first byte, so empty
			// input writes no file and an exact multiple leaves no empty trailing part.
			if (byteOfPart < splitSize - 1) {
				byteOfPart++;
			} else {
				part++;
				byteOfPart = 0;
				os.close();
				os = null;
			}
		}
		if (os != null)
			os.close();
	}

	/**
	 * 
	 * joinSplitFile.
	 * 
	 * @param fileName
	 * @param inFolder
	 * @param outFolder
	 * @param dropSource
	 * @return
	 * @throws IOException
	 */
	public String joinSplitFile(String fileName, String inFolder,
			String outFolder, boolean dropSource) throws IOException {

		File file;

		BufferedInputStream is = null;

		BufferedOutputStream os = null;
		ArrayList<File> files = new ArrayList<File>();
		File folder = new File(inFolder);
		File[] listOfFiles = folder.listFiles();

		// fileName is the name of a part. Stripping "." plus extension plus digits gives the
		// original name, e.g. "doc.pdf.part00002" becomes "doc.pdf".
		String filename2 = fileName.substring(0, fileName.length()
				- splitExtension.length() - digitsArrangement - 1);

		for (int i = 0; i < listOfFiles.length; i++) {

			if (listOfFiles[i].isFile() && listOfFiles[i].getName().length() > splitExtension.length() + digitsArrangement) {
				String name = listOfFiles[i].getName();
				name = name.substring(0, name.length() - splitExtension.length()
						- digitsArrangement - 1);

				if (name.equals(filename2)) {
					files.add(listOfFiles[i]);
				}

			}
		}

		// Sorting by path restores part order only because every number has the same zero-padded
		// width, e.g. part00009 sorts before part00010.
		Collections.sort(files);

		// With no matching parts no file is written, but the stripped name is still returned.
		if (files.size() > 0) {
			os = new BufferedOutputStream(new FileOutputStream(outFolder
					+ File.separatorChar + filename2));
			for (int i = 0; i < files.size(); i++) {
				file = files.get(i);

				is = new BufferedInputStream(new FileInputStream(file.getAbsolutePath()));
				IOUtils.copyFile(is, os, false);
			}
			if (os != null)
				os.close();
			if (dropSource) {
				for (int i = 0; i < files.size(); i++) {
					files.get(i).delete();
				}
			}
		}
		return filename2;

	}

	/**
	 * @param splitSize the splitSize to set
	 */
	public void setSplitSize(int splitSize) {
		this.splitSize = splitSize;
	}

}
