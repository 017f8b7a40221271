// Stand-in for SAP's XML library (com.sap.engine.lib.jaxp.TransformerFactoryImpl):
// hands on to the JDK's own TransformerFactory. Its identity transformer writes a DOM Document in the
// document's input encoding; this one writes it in the output encoding it is given.
package com.sap.engine.lib.jaxp;

import java.util.Properties;

import javax.xml.transform.ErrorListener;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.URIResolver;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TemplatesHandler;
import javax.xml.transform.sax.TransformerHandler;

import org.w3c.dom.Document;
import org.xml.sax.XMLFilter;

public class TransformerFactoryImpl extends SAXTransformerFactory {

    private final SAXTransformerFactory jdk = (SAXTransformerFactory) TransformerFactory.newDefaultInstance();

    public Transformer newTransformer(Source source) throws TransformerConfigurationException {
        return jdk.newTransformer(source);
    }

    public Transformer newTransformer() throws TransformerConfigurationException {
        return new IdentityTransformer(jdk.newTransformer());
    }

    /** The JDK's identity transformer, writing a Document source through its document element. */
    static class IdentityTransformer extends Transformer {

        private final Transformer jdk;

        IdentityTransformer(Transformer jdk) {
            this.jdk = jdk;
        }

        public void transform(Source source, Result result) throws TransformerException {
            // Only a whole Document is rewritten, and only when an encoding was set on this
            // transformer: Properties.get skips the default list that getOutputProperties falls
            // back on, so the default encoding alone leaves the source as it is. Passing the
            // document element instead means that comments and processing instructions outside it
            // are not written, unlike the JDK identity transformer, which writes every child of
            // the Document.
            if (source instanceof DOMSource && ((DOMSource) source).getNode() instanceof Document
                    && jdk.getOutputProperties().get(OutputKeys.ENCODING) != null) {
                source = new DOMSource(((Document) ((DOMSource) source).getNode()).getDocumentElement(),
                    source.getSystemId());
            }
            jdk.transform(source, result);
        }

        public void setParameter(String name, Object value) {
            jdk.setParameter(name, value);
        }

        public Object getParameter(String name) {
            return jdk.getParameter(name);
        }

        public void clearParameters() {
            jdk.clearParameters();
        }

        public void setURIResolver(URIResolver resolver) {
            jdk.setURIResolver(resolver);
        }

        public URIResolver getURIResolver() {
            return jdk.getURIResolver();
        }

        public void setOutputProperties(Properties format) {
            jdk.setOutputProperties(format);
        }

        public Properties getOutputProperties() {
            return jdk.getOutputProperties();
        }

        public void setOutputProperty(String name, String value) {
            jdk.setOutputProperty(name, value);
        }

        public String getOutputProperty(String name) {
            return jdk.getOutputProperty(name);
        }

        public void setErrorListener(ErrorListener listener) {
            jdk.setErrorListener(listener);
        }

        public ErrorListener getErrorListener() {
            return jdk.getErrorListener();
        }
    }

    public Templates newTemplates(Source source) throws TransformerConfigurationException {
        return jdk.newTemplates(source);
    }

    public Source getAssociatedStylesheet(Source source, String media, String title, String charset)
            throws TransformerConfigurationException {
        return jdk.getAssociatedStylesheet(source, media, title, charset);
    }

    public void setURIResolver(URIResolver resolver) {
        jdk.setURIResolver(resolver);
    }

    public URIResolver getURIResolver() {
        return jdk.getURIResolver();
    }

    public void setFeature(String name, boolean value) throws TransformerConfigurationException {
        jdk.setFeature(name, value);
    }

    public boolean getFeature(String name) {
        return jdk.getFeature(name);
    }

    public void setAttribute(String name, Object value) {
        jdk.setAttribute(name, value);
    }

    public Object getAttribute(String name) {
        return jdk.getAttribute(name);
    }

    public void setErrorListener(ErrorListener listener) {
        jdk.setErrorListener(listener);
    }

    public ErrorListener getErrorListener() {
        return jdk.getErrorListener();
    }

    public TransformerHandler newTransformerHandler(Source src) throws TransformerConfigurationException {
        return jdk.newTransformerHandler(src);
    }

    public TransformerHandler newTransformerHandler(Templates templates) throws TransformerConfigurationException {
        return jdk.newTransformerHandler(templates);
    }

    public TransformerHandler newTransformerHandler() throws TransformerConfigurationException {
        return jdk.newTransformerHandler();
    }

    public TemplatesHandler newTemplatesHandler() throws TransformerConfigurationException {
        return jdk.newTemplatesHandler();
    }

    public XMLFilter newXMLFilter(Source src) throws TransformerConfigurationException {
        return jdk.newXMLFilter(src);
    }

    public XMLFilter newXMLFilter(Templates templates) throws TransformerConfigurationException {
        return jdk.newXMLFilter(templates);
    }
}
