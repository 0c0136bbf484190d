/*
 * Models the reply sent to an upload client as a response element holding an optional status and
 * upload-info child, each built by that value's own toJDOM. toString renders this tree as an XML
 * string, and parseXML reads such a string back into a new Response. The round trip works only
 * when both children are present, because parseXML requires every element it reads.
 */
package com.misalix.uploadcore.xml;

import java.io.StringReader;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

public class Response extends ValueObjectBaseMisalix {
    private Status status;
    private UploadInfo uploadInfo;
    
    public Response() {
    }
    
    public Response(Status status, UploadInfo uploadInfo) {
        this.status = status;
        this.uploadInfo = uploadInfo;
    }

    @Override
    public Element toJDOM() {
        Element root = new Element(XMLConstant.response);
        
        // Unset parts are left out, so a Response with neither one yields an empty response
        // element.
        if (status != null) {
            root.addContent(status.toJDOM());
        }
        
        if (uploadInfo != null) {
            root.addContent(uploadInfo.toJDOM());
        }
        
        return root;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public UploadInfo getUploadInfo() {
        return uploadInfo;
    }

    public void setUploadInfo(UploadInfo uploadInfo) {
        this.uploadInfo = uploadInfo;
    }
    
    @Override
    public String toString() {
        //Generando la respuesta al cliente en formato XML
        Element respuestaAlClienteXML = this.toJDOM();
        // This overrides the reflective field dump of the base class, so printing a Response gives
        // its XML form; an XMLOutputter with no Format set writes it without added indentation.
        Document doc = new Document(respuestaAlClienteXML);
        XMLOutputter outputter = new XMLOutputter();
        return outputter.outputString(doc);
    }
    
    public static Response parseXML(String xmlInput) {
        Response respuesta = null;
        
        try {
            StringReader stringReader = new StringReader(xmlInput);
            SAXBuilder saxBuilder = new SAXBuilder();
            //sin resolución de entidades ni DTD externas
            saxBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            saxBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            saxBuilder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            Document doc = saxBuilder.build(stringReader);

            respuesta = new Response();
            
            //obteniendo la raíz de la respuesta al cliente
            Element raiz = doc.getRootElement();

            //status
            String statusCode = raiz.getChild("status").getChild("statusCode").getTextTrim();
            String statusText = raiz.getChild("status").getChild("statusText").getTextTrim();
            Status status = new Status();
            status.setStatusCode(statusCode);
            status.setStatusText(statusText);

            //uploadInfo
            String idFile = raiz.getChild("uploadInfo").getChild("idFile").getTextTrim();
            String fileName = raiz.getChild("uploadInfo").getChild("fileName").getTextTrim();
            // part and total stay as trimmed text, with no numeric check here.
            String part = raiz.getChild("uploadInfo").getChild("part").getTextTrim();
            String total = raiz.getChild("uploadInfo").getChild("total").getTextTrim();
            UploadInfo uploadInfo = new UploadInfo();
            uploadInfo.setIdFile(idFile);
            uploadInfo.setFileName(fileName);
            uploadInfo.setPart(part);
            uploadInfo.setTotal(total);
            
            //seteando en el objeto a devolver
            respuesta.setStatus(status);
            respuesta.setUploadInfo(uploadInfo);
        } catch (Exception e) {
            e.printStackTrace();
            // Any parse or lookup failure ends here, so callers get null rather than a partly
            // filled Response.
            respuesta = null;
        }
        
        return respuesta;
    }
}
