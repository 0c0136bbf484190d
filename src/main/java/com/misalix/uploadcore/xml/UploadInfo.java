package com.misalix.uploadcore.xml;

import org.jdom.Element;

/**
 * Datos del upload en la respuesta del servidor: fichero, parte y total de partes.
 */
public class UploadInfo extends ValueObjectBaseMisalix {
    private String idFile;
    private String fileName;
    private String part;
    private String total;

    /**
     * Método que retorna el elemento uploadInfo con sus datos.
     * 
     * @return Element
     */
    @Override
    public Element toJDOM() {
        Element uploadInfo = new Element(XMLConstant.uploadInfo);
        uploadInfo.addContent(insertField(XMLConstant.idFile, idFile));
        uploadInfo.addContent(insertField(XMLConstant.fileName, fileName));
        uploadInfo.addContent(insertField(XMLConstant.part, part));
        uploadInfo.addContent(insertField(XMLConstant.total, total));
        return uploadInfo;
    }

    /**
     * @return el identificador del fichero en el servidor.
     */
    public String getIdFile() {
        return idFile;
    }

    /**
     * @param idFile el identificador del fichero en el servidor.
     */
    public void setIdFile(String idFile) {
        this.idFile = idFile;
    }

    /**
     * @return el nombre del fichero.
     */
    public String getFileName() {
        return fileName;
    }

    /**
     * @param fileName el nombre del fichero.
     */
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * @return la parte recibida.
     */
    public String getPart() {
        return part;
    }

    /**
     * @param part la parte recibida.
     */
    public void setPart(String part) {
        this.part = part;
    }

    /**
     * @return el total de partes.
     */
    public String getTotal() {
        return total;
    }

    /**
     * @param total el total de partes.
     */
    public void setTotal(String total) {
        this.total = total;
    }
}
