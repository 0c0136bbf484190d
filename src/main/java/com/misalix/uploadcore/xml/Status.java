package com.misalix.uploadcore.xml;

import org.jdom.Element;

/**
 * Estado de la respuesta del servidor de upload: código y texto.
 */
public class Status extends ValueObjectBaseMisalix {
    private String statusCode;
    private String statusText;

    /**
     * Método que retorna el elemento status con su código y su texto.
     * 
     * @return Element
     */
    @Override
    public Element toJDOM() {
        Element status = new Element(XMLConstant.status);
        status.addContent(insertField(XMLConstant.statusCode, statusCode));
        status.addContent(insertField(XMLConstant.statusText, statusText));
        return status;
    }

    /**
     * @return el código de estado.
     */
    public String getStatusCode() {
        return statusCode;
    }

    /**
     * @param statusCode el código de estado.
     */
    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    /**
     * @return el texto de estado.
     */
    public String getStatusText() {
        return statusText;
    }

    /**
     * @param statusText el texto de estado.
     */
    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }
}
