/*
 * Reads and writes a RESOURCE element that has MANAGER and METHOD attributes and an ordered list
 * of string entries. parse checks each child element with the shared string parser, turns it into
 * an STE_String and keeps the source order. appendLangElement writes the attributes, then has each
 * string write itself with the same language list. addSLIMElements hands the caller's vector to
 * every string, so a resource adds only its strings' SLIM elements, not itself.
 */
package com.sap.hcm.ls.shared.util.i18n;

import com.sap.hcm.ls.shared.util.DOMBuilder;

import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A STE_Resource holds one resource container.
 * <pre><PREFORMAT>
 * <st:RESOURCE MANAGER="****RES" METHOD="****RM::stf">
 *   ...
 * </st:RESOURCE>
 * </PREFORMAT></pre>
 */
public class STE_Resource implements SLIMContainer {
   /**
    * One parser from STE_String, created when the class loads and shared by all parse calls.
    */
   private static ElementParser stringParser = STE_String.getElementParser();
   private String    manager;
   private String    method;
   private STE_String[] strings;

   private static final String RESOURCE = "RESOURCE";
   private static final String MANAGER = "MANAGER";
   private static final String METHOD = "METHOD";

   private STE_Resource(String manager, String method,
                         STE_String[] strings) {
      this.manager   = manager;
      this.method    = method;
      this.strings    = strings;
   }

   public Node appendLangElement(Element parentEl, String[] langs) {
      // RESOURCE
      Element rsEl = DOMBuilder.appendElement(parentEl, RESOURCE);
      rsEl.setAttribute(MANAGER, manager);
      rsEl.setAttribute(METHOD, method);
      // STRING
      for (int i=0; i<strings.length; i++) {
         // The returned node is not needed. The strings are written in their parsed order.
         strings[i].appendLangElement(rsEl, langs);
      }
      return rsEl;
   }

   /**
    * Add SLIM elements to out vector.
    */
   public void addSLIMElements(Vector out) {
      // add strings
      for (int i=0; i<strings.length; i++) {
         strings[i].addSLIMElements(out);
      }
   }

   private static STE_Resource parse(Element rsEl) throws Exception {
      String  manager = null;
      String  method = null;
      Vector  vec  = new Vector();
      // MANAGER
      manager = rsEl.getAttribute(MANAGER);
      // METHOD
      method = rsEl.getAttribute(METHOD);
      // STRING
      NodeList nl = rsEl.getChildNodes();
      for (int i=0; i<nl.getLength(); i++) {
         if (nl.item(i) instanceof Element) {
            Element el = (Element)nl.item(i);
            // Every child element must be a string element, and any other element aborts the whole
            // resource. Text nodes are skipped.
            if (stringParser.isElement(el) == false) {
               throw new Exception("illegal tag in "+RESOURCE+
                                   ": " + el.getTagName());
            }
            vec.addElement(stringParser.parse(el));
         }
      }
      // The parsed containers are copied into an STE_String array, so copyInto throws
      // ArrayStoreException if the parser returns any other type.
      STE_String[] strings = new STE_String[vec.size()];
      vec.copyInto(strings);
      return new STE_Resource(manager, method, strings);
   }

   public static boolean isElement(Element el) {
      return RESOURCE.equals(el.getTagName());
   }

   public static ElementParser getElementParser() {
      return new ElementParserImpl();
   }

   static class ElementParserImpl implements ElementParser {
      public boolean isElement(Element el) {
         return STE_Resource.isElement(el);
      }
      public SLIMContainer parse(Element el) throws Exception {
         return STE_Resource.parse(el);
      }
   }
}
