/*
 * Holds the header data of a string-table document and moves it between two XML forms: UID and its
 * description path, responsible person, package, domain, original and content language, and
 * description. parse and appendLangElement read and write the GENERAL element. parseSLIM and
 * appendSLIMHeader read and write the SLIM header, where the package and release are packed into
 * one collection value. updateUID derives the UID from the description path, package, domain and
 * original language; the setters for those four recompute it only on change, while both parsers
 * keep the UID as read. A content language found in a SLIM header but unknown to
 * SLIMTypes.LANGUAGE is wrapped in DummyLanguageValue.
 */
package com.sap.hcm.ls.shared.util.i18n;

import com.sap.hcm.ls.shared.util.DOMBuilder;
import com.sap.hcm.ls.shared.util.DOMReader;
import com.sap.hcm.ls.shared.util.taxonomy.DataType;
import com.sap.hcm.ls.shared.util.taxonomy.DataValue;

import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class STE_General implements SLIMContainer {
   private String uid;
   private String uidDescr;
   private String responsible;
   private String packageName;
   private DataValue domain;
   private DataValue origLang;
   private DataValue contentLang;
   private String descr;

   /**
    * updateUID keeps at most UID_MAXLEN-9 = 49 characters of the reversed path before it appends
    * the hash suffix.
    */
   private static final int    UID_MAXLEN = 58;
   private static final String GENERAL    = "GENERAL";
   private static final String UID        = "UID";
   private static final String DESCRIPTION= "DESCRIPTION";
   private static final String RESPONSIBLE= "RESPONSIBLE";
   private static final String PACKAGE    = "PACKAGE";
   private static final String DOMAIN     = "DOMAIN";
   private static final String ORIGLANG   = "ORIGLANG";

   protected static final String _HEADER     = "header";
   private static final String _LOCALE       = "locale";
   private static final String _DEVELLC      = "develLc";
   private static final String _CONTENTLC    = "contentLc";
   private static final String _DEFAULTS     = "defaults";
   private static final String _OBJTYPE      = "objType";
   private static final String _COLLECTION   = "collection";
   private static final String _DOMAIN       = "domain";
   private static final String _CONTENTNAME  = "contentName";
   private static final String _APPLSPEC     = "applSpec";
   private static final String _ASD          = "ASD";
   private static final String _TK           = "tK";
   private static final String _STRINGTABLE  = "StringTable";
   private static final String _CONFMGMINFO  = "confManagementInfo";
   private static final String _WORKFLOW     = "workflow";
   private static final String _CONTACTS     = "contacts";
   private static final String _DEVELOPER    = "developer";

   private STE_General(String uid, String uidDescr, String responsible,
                       String packageName, DataValue domain,
                       DataValue origLang, DataValue contentLang, String descr) {
      // unity unix/windows sources need additional convert
      if (uidDescr != null) {
         uidDescr = uidDescr.replace('\\','/');
      }

      // The uid argument is stored as given. Only the fileName constructor and the setters derive
      // it.
      this.uid = uid;
      this.uidDescr = uidDescr;
      this.responsible = responsible;
      this.packageName = packageName;
      this.domain = domain;
      this.origLang = origLang;
      this.contentLang = contentLang;
      this.descr = descr;
   }

   /**
    * Starts from a file name with the default domain and language and with no package,
    * responsible, content language or description, then derives the UID. Example: "a\\bc\\d"
    * becomes "a/bc/d", and the UID then starts with "d/bc/a".
    */
   protected STE_General(String fileName) {
      this(null, fileName, null, null, SLIMTypes.DOMAIN.getDefaultValue(), SLIMTypes.LANGUAGE.getDefaultValue(), null, null);
      updateUID();
   }

   /**
    * Reverses the path segments, cuts the result to 49 characters, then appends "..(", the hex
    * hash code of the description, package, domain and original language joined by underscores,
    * and ")". Domain and language enter through their string form, and a null package appears as
    * "null" through string concatenation. Two entries with the same path but a different package
    * or domain therefore usually get different suffixes.
    */
   private void updateUID() {
      uid = revertPackage(uidDescr);
      if (uid.length() > STE_General.UID_MAXLEN-9) {
         uid = uid.substring(0, STE_General.UID_MAXLEN-9);
      }
      uid += "..(" + Integer.toHexString(new String(uidDescr + '_' + packageName + '_' + domain + '_' + origLang).hashCode()) + ")";
   }

   /**
    * Reverses the order of the slash-separated segments but keeps the characters inside each
    * segment in order. A slash is inserted at the front and resets p to 0; any other character is
    * inserted at p, which then moves one step right. Trace for "a/bc/d": "a", "/a", "b/a", "bc/a",
    * "/bc/a", "d/bc/a".
    */
   private String revertPackage(String s) {
      StringBuffer sb = new StringBuffer();
      int p = 0;
      for (int i=0; i<s.length(); ++i) {
         char c = s.charAt(i);
         if (c == '/') {
            sb.insert(0, c);
            p = 0;
         }
         else {
            sb.insert(p, c);
            ++p;
         }
      }
      return sb.toString();
   }

   /**
    * Writes UID with the description as an attribute, then the other fields as text children in a
    * fixed order. langs is not used, and the content language is not written.
    */
   public Node appendLangElement(Element parentEl, String[] langs) {
      // GENERAL
      Element giEl = DOMBuilder.appendElement(parentEl, GENERAL);
      Element el;
      // UID
      el = DOMBuilder.appendTextElement(giEl, UID, uid);
      el.setAttribute(DESCRIPTION, uidDescr);
      // RESPONSIBLE
      DOMBuilder.appendTextElement(giEl, RESPONSIBLE, responsible);
      // PACKAGE
      DOMBuilder.appendTextElement(giEl, PACKAGE, packageName);
      // DOMAIN
      DOMBuilder.appendTextElement(giEl, DOMAIN, domain.getToken());
      // ORIGLANG
      DOMBuilder.appendTextElement(giEl, ORIGLANG, origLang.getToken());
      // DESCRIPTION
      DOMBuilder.appendTextElement(giEl, DESCRIPTION, descr);

      return giEl;
   }

   /**
    * Add SLIM elements to given vector.
    */
   public void addSLIMElements(Vector vec) {
      // nothing must happen here, yet
   }

   public String getUId() {
      return uid;
   }

   public String getUIdDescription() {
      return uidDescr;
   }

   /**
    * Separators are normalised before the comparison, so a path that differs only in backslashes
    * counts as equal and leaves the UID unchanged.
    */
   public void setUIdDescription(String uidDescr) {
      // unity unix/windows sources need additional convert
      if (uidDescr != null) {
         uidDescr = uidDescr.replace('\\','/');
      }

      if (!isEqual(this.uidDescr, uidDescr)) {
         this.uidDescr = uidDescr;
         updateUID();
      }
   }

   /**
    * Null-aware equality: two nulls are equal, and null never equals a non-null value.
    */
   private boolean isEqual(Object o1, Object o2) {
      return (o1==o2) || (o1!=null && o2!=null && o1.equals(o2));
   }

   public String getResponsible() {
      return responsible;
   }

   public void setResponsible(String responsible) {
      this.responsible = responsible;
   }

   public String getPackage() {
      return packageName;
  }

   /**
    * The package is part of the hash input, so the UID is recomputed only when the value really
    * changes.
    */
   public void setPackage(String packageName) {
      if (!isEqual(this.packageName, packageName)) {
         this.packageName = packageName;
         updateUID();
      }
   }


   /**
    * Builds the collection value. The release is padded with spaces to 8 characters, and the
    * package is cut or padded to 24, then the two are joined. Example: "PKG" and "R1" give "PKG"
    * plus 21 spaces, then "R1" plus 6 spaces, 32 characters in all. A release longer than 8
    * characters is kept whole, so the result is then longer than 32. The local packageName hides
    * the field, so only the argument is used.
    */
   public String getPackageWithRel(String packName, String release) {
      String relPackageName;

      String packageName = packName;
      String releaseString = release;

      if (release.length() < 8) {
         int j = release.length();
         for (int i = 0; i < 8-j; i++) {
            releaseString = releaseString.concat(" ");
         }
      }

      // adapt length (24 identifier + 8 char release -> together 32 char)
      if (packName.length() > 24) {
          packageName = packageName.substring(0, 24);
      } else if (packName.length() < 24){
         int k = packName.length();
         for (int i=0; i < 24-k; i++) {
            packageName = packageName.concat(" ");
         }
      }

      relPackageName = packageName.concat(releaseString);

      return relPackageName;
   }

   public DataValue getDomain() {
      return domain;
   }

   /**
    * Domain and original language are both hash inputs, so their setters recompute the UID on
    * change. Responsible, content language and description do not affect it.
    */
   public void setDomain(DataValue domain) {
      if (!isEqual(this.domain, domain)) {
         this.domain = domain;
         updateUID();
      }
   }

   public DataValue getOrigLang() {
      return origLang;
   }

   public void setOrigLang(DataValue origLang) {
      if (!isEqual(this.origLang, origLang)) {
         this.origLang = origLang;
         updateUID();
      }
   }

   public DataValue getContentLang() {
      return contentLang;
   }

   public void setContentLang(DataValue contentLang) {
      this.contentLang = contentLang;
   }

   /**
    * Returns true when no language is given, no content language is set, or the token matches. An
    * object parsed from GENERAL has a null content language and so accepts every language.
    */
   protected boolean isContentLang(String lang) {
      return (lang==null) || (contentLang==null) || (lang.equals(contentLang.getToken()));
   }

   public String getDescription() {
      return descr;
   }

   public void setDescription(String descr) {
      this.descr = descr;
   }

   /**
    * Reads each known child of GENERAL; a repeated tag overwrites the earlier value. Domain and
    * original language start at their type defaults and are passed to findValue together with the
    * element text. The UID text is kept as read and not recomputed, and the content language stays
    * null because GENERAL carries none.
    */
   protected static STE_General parse(Element giEl) throws Exception {
      String  uid = null;
      String  uidDescr = null;
      String  responsible = null;
      String  packageName = null;
      String  descr = null;
      DataValue  domain = SLIMTypes.DOMAIN.getDefaultValue();
      DataValue  origLang = SLIMTypes.LANGUAGE.getDefaultValue();

      NodeList nl = giEl.getChildNodes();
      for (int i=0; i<nl.getLength(); i++) {
         if (nl.item(i) instanceof Element) {
            Element el = (Element)nl.item(i);
            // UID
            if (UID.equals(el.getTagName())) {
               uid = DOMReader.getElementText(el);
               uidDescr = el.getAttribute(DESCRIPTION);
               continue;
            }
            // RESPONSIBLE
            if (RESPONSIBLE.equals(el.getTagName())) {
               responsible = DOMReader.getElementText(el);
               continue;
            }
            // PACKAGE
            if (PACKAGE.equals(el.getTagName())) {
               packageName = DOMReader.getElementText(el);
               continue;
            }
            // DOMAIN
            if (DOMAIN.equals(el.getTagName())) {
               domain = SLIMTypes.DOMAIN.findValue(DOMReader.getElementText(el), domain);
               continue;
            }
            // ORIGLANG
            if (ORIGLANG.equals(el.getTagName())) {
               origLang = SLIMTypes.LANGUAGE.findValue(DOMReader.getElementText(el), origLang);
               continue;
            }
            // DESCRIPTION
            if (DESCRIPTION.equals(el.getTagName())) {
               descr = DOMReader.getElementText(el);
               continue;
            }

            // Any element not matched above aborts parsing. parseSLIM, by contrast, skips unknown
            // tags.
            throw new Exception("illegal tag in "+GENERAL+
                                ": " + el.getTagName());
         }
      }
            return new STE_General(uid, uidDescr, responsible, packageName,
                          domain, origLang, null, descr);
   }

   public static boolean isElement(Element el) {
      return GENERAL.equals(el.getTagName());
   }

   public static ElementParser getElementParser() {
      return new ElementParserImpl();
   }

   static class ElementParserImpl implements ElementParser {
      public boolean isElement(Element el) {
         return STE_General.isElement(el);
      }
      public SLIMContainer parse(Element el) throws Exception {
         return STE_General.parse(el);
      }
   }

   /**
    * Writes the SLIM header in a fixed order, with defaults, objType and confManagementInfo always
    * empty. contentLc takes the lang argument, not the stored content language.
    */
   public Node appendSLIMHeader(Element parentEl, String release, String lang) {
      // With an empty release, the collection is the package padded to 24 followed by 8 spaces,
      // and contentName equals the UID.
      if (release == null) {
          release = "";
      }
      Element hdEl = DOMBuilder.appendElement(parentEl, _HEADER);
      Element el;

      el = DOMBuilder.appendElement(hdEl, _LOCALE);
      DOMBuilder.appendTextElement(el, _DEVELLC, origLang.getToken());
      DOMBuilder.appendTextElement(el, _CONTENTLC, lang);
      DOMBuilder.appendElement(hdEl, _DEFAULTS);
      DOMBuilder.appendElement(hdEl, _OBJTYPE);
      // A null package is passed as empty, which gives 24 spaces before the release.
      DOMBuilder.appendTextElement(hdEl, _COLLECTION, getPackageWithRel(packageName == null ? "" : packageName,release));

      DOMBuilder.appendTextElement(hdEl, _DOMAIN, domain.getToken());

      // The release is appended directly to the UID with no separator.
      String contentName = uid + release;
      DOMBuilder.appendTextElement(hdEl, _CONTENTNAME, contentName);

      el = DOMBuilder.appendElement(hdEl, _APPLSPEC);
      el.setAttribute(_TK, _STRINGTABLE);
      DOMBuilder.appendTextElement(el, _ASD, uidDescr);

      DOMBuilder.appendElement(hdEl, _CONFMGMINFO);

      el = DOMBuilder.appendElement(hdEl, _WORKFLOW);
      el = DOMBuilder.appendElement(el, _CONTACTS);
      DOMBuilder.appendTextElement(el, _DEVELOPER, responsible);

      return hdEl;
   }

   /**
    * Reads a SLIM header of the form written by appendSLIMHeader into an instance. Unknown tags
    * are skipped, as are applSpec elements whose tK is not StringTable. The description stays null
    * because the header has none.
    */
   protected static STE_General parseSLIM(Element giEl) throws Exception {
      String  uid = null;
      String  uidDescr = null;
      String  responsible = null;
      String  packageName = null;
      DataValue  domain = SLIMTypes.DOMAIN.getDefaultValue();
      DataValue  origLang = SLIMTypes.LANGUAGE.getDefaultValue();
      DataValue  contentLang = null;

      NodeList nl = giEl.getChildNodes();
      for (int i=0; i<nl.getLength(); i++) {
         if (nl.item(i) instanceof Element) {
            Element el = (Element)nl.item(i);
            // <locale><develLc>***</develLc><contentLc></contentLc></locale>
            if (_LOCALE.equals(el.getTagName())) {
               NodeList nl2 = el.getChildNodes();
               for (int j=0; j<nl2.getLength(); j++) {
                  if (nl2.item(j) instanceof Element) {
                     Element el2 = (Element)nl2.item(j);
                     if (_DEVELLC.equals(el2.getTagName())) {
                        origLang = SLIMTypes.LANGUAGE.findValue(DOMReader.getElementText(el2), origLang);
                     }
                     else if (_CONTENTLC.equals(el2.getTagName())) {
                        // The current value, null at first, is the second argument, and a null
                        // result is treated as an unknown language.
                        contentLang = SLIMTypes.LANGUAGE.findValue(DOMReader.getElementText(el2), contentLang);
                        if (contentLang == null) {
                           // try to handle unknown content languages
                           System.out.println("unknown content language \"" + DOMReader.getElementText(el2) + "\"");
                           // The raw text is kept in a DummyLanguageValue, so the header language
                           // survives even when the lookup fails.
                           contentLang = new DummyLanguageValue(DOMReader.getElementText(el2));
                        }
                     }
                  }
               }
               continue;
            }
            // <collection></collection>
            // 24 identifier + 8 char release -> together 32 char
            if (_COLLECTION.equals(el.getTagName())) {
               packageName = DOMReader.getElementText(el);
               // Only a value of exactly 32 characters is split as package plus release. The first
               // 24 characters are kept with their padding, so "PKG" written by appendSLIMHeader
               // comes back as "PKG" plus 21 spaces. A value of any other length is kept whole.
               if (packageName.length() == 32) {
                   // ignore release part of the package name
                   packageName = packageName.substring(0, 24);
               }
               continue;
            }
            // <domain></domain>
            if (_DOMAIN.equals(el.getTagName())) {
               domain = SLIMTypes.DOMAIN.findValue(DOMReader.getElementText(el), domain);
               continue;
            }
            // <contentName></contentName>
            if (_CONTENTNAME.equals(el.getTagName())) {
               // Taken whole as the UID. appendSLIMHeader writes the UID followed by the release,
               // so a non-empty release stays part of the value read here.
               uid = DOMReader.getElementText(el);
               continue;
            }
            // <applSpec tK="..."><ASD>***</ASD></applSpec>
            if (_APPLSPEC.equals(el.getTagName()) && _STRINGTABLE.equals(el.getAttribute(_TK))) {
               NodeList nl2 = el.getChildNodes();
               for (int j=0; j<nl2.getLength(); j++) {
                  if (nl2.item(j) instanceof Element) {
                     Element el2 = (Element)nl2.item(j);
                     if (_ASD.equals(el2.getTagName())) {
                        uidDescr = DOMReader.getElementText(el2);
                     }
                  }
               }
               continue;
            }
            // <workflow><contacts><developer></developer></contacts></workflow>
            if (_WORKFLOW.equals(el.getTagName())) {
               NodeList nl2 = el.getChildNodes();
               for (int j=0; j<nl2.getLength(); j++) {
                  if (nl2.item(j) instanceof Element) {
                     Element el2 = (Element)nl2.item(j);
                     if (_CONTACTS.equals(el2.getTagName())) {
                        NodeList nl3 = el2.getChildNodes();
                        for (int k=0; k<nl3.getLength(); k++) {
                           if (nl3.item(k) instanceof Element) {
                              // el2 is reused for the developer lookup. The outer loop reads its
                              // own item again on each pass, so this does not disturb it.
                              el2 = (Element)nl3.item(k);
                              if (_DEVELOPER.equals(el2.getTagName())) {
                                 responsible = DOMReader.getElementText(el2);
                              }
                           }
                        }
                     }
                  }
               }
               continue;
            }
         }
      }

      // The UID is kept as read and is not derived from the other fields.
      return new STE_General(uid, uidDescr, responsible, packageName,
                      domain, origLang, contentLang, null);
   }

  /**
   * Minimal DataValue for a content language unknown to SLIMTypes.LANGUAGE. It has no data type,
   * parent, children or data, and its number is 0. Its labels equal the token, except the
   * per-language label, which is null.
   */
  static class DummyLanguageValue implements DataValue {
    private String token;
    DummyLanguageValue(String token) {
       // Stored in upper case, so "de" gives the token "DE".
       this.token = token.toUpperCase();
    }
    public DataType getRootDataType() {
       return null;
    }
    public String getToken() {
       return token;
    }
    public int getNumber() {
       return 0;
    }
    public Object getData() {
       return null;
    }
    public String getLabel() {
       return token;
    }
    public String getLabel(String language) {
       return null;
    }
   public String getIndentedLabel() {
      return token;
   }
   public int getLevel() {
      return 0;
   }
   public DataValue getParentValue() {
      return null;
   }
   public int getNumberOfChildValues() {
      return 0;
   }
   public DataValue getChildValue(int index) {
      return null;
   }
   public int getChildIndex(DataValue dv) {
      return -1;
   }
   public boolean isChildValue(DataValue dv) {
      return false;
   }
  }
}
