/*
 * Holds one named file entry with a content type and a list of per-language file names, and moves
 * it between a FILEDATA element and memory. The static parse builds an instance from the NAME and
 * TYPE attributes and the language-file children, and the ElementParserImpl from getElementParser
 * calls it. As a SLIM element the object adds itself in addSLIMElements. getValue returns the file
 * name for a language, and setValue grows the file array when a language is new. appendLangElement
 * writes the current state back as XML and hands each file to STX_LangFile.
 */
package com.sap.hcm.ls.shared.util.i18n;

import com.sap.hcm.ls.shared.util.DOMBuilder;
import com.sap.hcm.ls.shared.util.taxonomy.DataValue;

import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class STE_FileData implements SLIMContainer, SLIMElement {
   private String name;
   private DataValue type;
   /**
    * Kept in the order of the child elements. When setValue adds a language, it swaps in a copy
    * that is one element longer.
    */
   private STX_LangFile[] files;

   private static final String FILEDATA = "FILEDATA";
   private static final String NAME = "NAME";
   private static final String TYPE = "TYPE";
   private static final String LANG = "LANG";

   private STE_FileData(String name, DataValue type,
                        STX_LangFile[] files) {
      this.name = name;
      this.type = type;
      this.files = files;
   }

   public Node appendLangElement(Element parentEl, String[] langs) {
      // ELEMENT
      Element fdEl = DOMBuilder.appendElement(parentEl, FILEDATA);
      fdEl.setAttribute(NAME, name);
      fdEl.setAttribute(TYPE, type.getToken());
      // FILE
      Element nullEl = null;
      // DOM getAttribute returns an empty string for a missing attribute, so a file tag without
      // LANG counts as language-less. Each of these variables holds only the last tag of its kind
      // seen in the loop.
      Element langEl = null;
      for (int i=0; i<files.length; i++) {
         Element el = (Element)files[i].appendLangElement(fdEl, langs);
         // A null result means the file wrote no tag, so it is skipped.
         if (el != null) {
            // keep track of file tag without and with lang
            // (normally there should be only one such tag but the STX_LangFile
            //  class handles all file tags)
            if (el.getAttribute(LANG).length() > 0) {
               langEl = el;
            }
            else {
               nullEl = el;
            }
         }
      }
      // remove null file tag if there is at least one language specific file tag
      if (nullEl != null && langEl != null) {
         // Example: files for "" and "DE" produce two tags, and the language-less one is removed
         // so only the DE tag remains. A lone language-less tag is kept.
         fdEl.removeChild(nullEl);
      }
      return fdEl;
   }

   /**
    * Add SLIM elements to given vector.
    */
   public void addSLIMElements(Vector vec) {
      // The object is its own SLIM element, so it adds only itself and no children.
      vec.addElement(this);
   }

   private static STE_FileData parse(Element fdEl) throws Exception {
      String  name = null;
      // IGNORE_TYPE stays when TYPE is absent or empty. Otherwise the token is looked up in
      // CONTENTTYPE with IGNORE_TYPE as the second argument.
      DataValue  type = SLIMTypes.IGNORE_TYPE;
      Vector  vec  = new Vector();
      // NAME
      name = fdEl.getAttribute(NAME);
      // TYPE
      String s = fdEl.getAttribute(TYPE);
      if (s != null && s.length()>0) {
         type = SLIMTypes.CONTENTTYPE.findValue(s, type);
      }
      // FILE
      NodeList nl = fdEl.getChildNodes();
      for (int i=0; i<nl.getLength(); i++) {
         // Text nodes between tags are skipped. Any element that is not a language-file tag aborts
         // the whole parse.
         if (nl.item(i) instanceof Element) {
            Element el = (Element)nl.item(i);
            if (STX_LangFile.isElement(el) == false) {
               throw new Exception("illegal tag in "+FILEDATA+
                                   ": " + el.getTagName());
            }
            vec.addElement(STX_LangFile.parse(el));
         }
      }
      STX_LangFile[] files = new STX_LangFile[vec.size()];
      vec.copyInto(files);
      return new STE_FileData(name, type, files);
   }

   public static boolean isElement(Element el) {
      return FILEDATA.equals(el.getTagName());
   }

   public static ElementParser getElementParser() {
      return new ElementParserImpl();
   }

   static class ElementParserImpl implements ElementParser {
      public boolean isElement(Element el) {
         return STE_FileData.isElement(el);
      }
      public SLIMContainer parse(Element el) throws Exception {
         return STE_FileData.parse(el);
      }
   }

   // SLIMElement
   public String getName() {
      // The stored name is mapped through SLIM_Document.getSLIM_ID, while getFullName returns it
      // unmapped.
      return SLIM_Document.getSLIM_ID(getFullName());
   }
   public String getFullName() {
      return name;
   }

   // SLIMElement
   public DataValue getType() {
      return type;
   }

   // SLIMElement
   public String getValue(String lang) {
      // The first matching file wins. Returns null if no file matches the language.
      for (int i=0; i<files.length; i++) {
         if (files[i].isLang(lang)) {
            return files[i].getFilename();
         }
      }
      return null;
   }

   public String getComment() {
      return null;
   }

   public int getMaxLength() {
      return 0;
   }

   // SLIMElement
   public void setType(DataValue type) {
      this.type = type;
   }

   public void setMaxLength(int maxLen) {
      // general max length not supported
   }

   public void setComment(String comment) {
      // general comment not supported, currently
   }

   // SLIMElement
   public void setValue(String lang, String value) {
      // search language
      STX_LangFile lgLf = null;
      // A null language is handled as the empty string, so null and "" reach the same entry here.
      if (lang == null) { lang = ""; }
      for (int i=0; i<files.length; i++) {
         if (files[i].isLang(lang)) {
            lgLf = files[i];
            break;
         }
      }
      if (lgLf == null) {
         // new language file
         STX_LangFile[] lgLfs = new STX_LangFile[files.length+1];
         System.arraycopy(files, 0, lgLfs, 0, files.length);
         // The new file goes after the existing ones, with null as its first constructor argument.
         lgLfs[files.length] = new STX_LangFile(null, lang, value);
         files = lgLfs;
      }
      else {
         // found
         lgLf.setFilename(value);
      }
   }
}
