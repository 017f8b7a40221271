/*
 * Reads and writes one ICON element with a name attribute and a file name. parse takes NAME and
 * the text of the FILE child, skips LABEL children and rejects any other element.
 * appendLangElement writes the name and file back. Icons add nothing to the SLIM element list.
 */
package com.sap.hcm.ls.shared.util.i18n;

import com.sap.hcm.ls.shared.util.DOMBuilder;
import com.sap.hcm.ls.shared.util.DOMReader;

import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A STE_Icon holds one icon.
 * <pre><PREFORMAT>
 * <ICON NAME="...">
 *   <FILE>...</FILE>
 * </ICON>
 * </PREFORMAT></pre>
 */
public class STE_Icon implements SLIMContainer {
   private String    name;
   private String    filename;

   private static final String ICON = "ICON";
   private static final String NAME = "NAME";
   private static final String FILE = "FILE";

   private STE_Icon(String name, String filename) {
      this.name     = name;
      this.filename = filename;
   }

   /**
    * langs is ignored because an icon holds a single file name. Any LABEL seen by parse is not
    * written back.
    */
   public Node appendLangElement(Element parentEl, String[] langs) {
      // ICON
      Element icEl = DOMBuilder.appendElement(parentEl, ICON);
      icEl.setAttribute(NAME, name);
      DOMBuilder.appendTextElement(icEl, FILE, filename);
      return icEl;
   }

   /*
    * Add SLIM elements to given vector.
    */
   public void addSLIMElements(Vector vec) {
      // can't be transformed to a SE
   }

   /**
    * If several FILE children appear, the last one wins. With none, filename stays null. A missing
    * NAME attribute gives an empty string from DOM getAttribute.
    */
   private static STE_Icon parse(Element icEl) throws Exception {
      String  name = null;
      String  filename = null;
      // NAME
      name = icEl.getAttribute(NAME);
      // read
      NodeList nl = icEl.getChildNodes();
      for (int i=0; i<nl.getLength(); i++) {
         if (nl.item(i) instanceof Element) {
            Element el = (Element)nl.item(i);
            // FILE
            if (FILE.equals(el.getTagName())) {
               filename = DOMReader.getElementText(el);
               continue;
            }
            // LABEL
            if (STX_Label.isElement(el)) {
               // ignore LABEL
               continue;
            }
            // Any element other than FILE or LABEL aborts parsing, while text nodes are skipped.
            throw new Exception("illegal tag in "+ICON+
                                ": " + el.getTagName());
         }
      }
      return new STE_Icon(name, filename);
   }

   public static boolean isElement(Element el) {
      return ICON.equals(el.getTagName());
   }

   public static ElementParser getElementParser() {
      return new ElementParserImpl();
   }

   static class ElementParserImpl implements ElementParser {
      public boolean isElement(Element el) {
         return STE_Icon.isElement(el);
      }
      public SLIMContainer parse(Element el) throws Exception {
         return STE_Icon.parse(el);
      }
   }
}
