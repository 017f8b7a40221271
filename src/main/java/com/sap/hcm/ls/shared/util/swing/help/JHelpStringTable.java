/*
 * Turns the XML elements of a help string table into GUI description objects: UI icons, component
 * descriptions, description groups, error and question dialogs, menu bars, popup menus and menus.
 * Each result is stored in the parse state under the element's NAME attribute.
 * parseExtendedXMLObject picks a branch by tag name and hands nested content to the private
 * parsers, which call one another: menus go to submenus, submenus to items, and items to component
 * descriptions. An object already stored under the same name is reused and completed rather than
 * replaced, and language-specific blocks are kept only when their LANG is empty or matches
 * stpp.language. Error and question dialogs are also entered in a static registry of ignoreable
 * messages that all tables share, and an ignore status can be set before its message is
 * registered.
 */
package com.sap.hcm.ls.shared.util.swing.help;

import com.sap.hcm.ls.shared.util.DOMReader;
import com.sap.hcm.ls.shared.util.LogCategories;
import com.sap.hcm.ls.shared.util.StringTable;
import com.sap.hcm.ls.shared.util.StringTableParseParams;
import com.sap.tc.logging.Location;

import java.net.URL;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.UIManager;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Base class for a string table that contains GUI components descriptions that can be used
 * to build real GUI components. The table obtains the information from an XML file. This
 * class adds "standard" elements to the string table and makes them available to any derived
 * class
 **/
public abstract class JHelpStringTable extends StringTable {
    /**
     * Logging location; getURL is the only code here that logs through it.
     */
    private static final Location loc = Location.getLocation(JHelpStringTable.class);
    /**
     * Static registry keyed by message ID that all subclasses share. A value is either a
     * registered IgnoreableMessage or a Boolean placeholder holding an ignore status that was set
     * before the message itself was parsed.
     */
    private static Hashtable ignoreableMessages = new Hashtable();
    static final String HELPDOCTYPE = "HELPSTRINGTABLE";
    static final String COMPDESCR = "COMPDESCR";
    static final String CLANGDESC = "CLANGDESC";
    static final String TITLE = "TITLE";
    static final String TITLEREF = "TITLEREF";
    static final String TOOLTIP = "TOOLTIP";
    static final String TOOLTIPREF = "TOOLTIPREF";
    static final String STRINGREF = "STRINGREF";
    static final String HELPURL = "HELPURL";
    static final String HELPREF = "HELPREF";
    static final String ORIENTATION = "ORIENTATION";
    static final String ICONREF = "ICONREF";
    static final String DEFAULT = "DEFAULT";
    static final String CENTER = "CENTER";
    static final String TOP = "TOP";
    static final String LEFT = "LEFT";
    static final String BOTTOM = "BOTTOM";
    static final String RIGHT = "RIGHT";
    static final String ERRORDIALOG = "ERRORDIALOG";
    static final String IGNOREABLE = "IGNOREABLE";
    static final String IGNOREVALUE = "IGNOREVALUE";
    static final String DIALOGDESCRS = "DIALOGDESCRS";
    static final String POPUPDESCREF = "POPUPDESCREF";
    static final String TITLEDESCREF = "TITLEDESCREF";
    static final String MSGDESCREF = "MSGDESCREF";
    static final String OKAYDESCREF = "OKAYDESCREF";
    static final String DETAILDESCREF = "DETAILDESCREF";
    static final String DETAILTILEDESCREF = "DETAILTILEDESCREF";
    static final String QUESTIONDIALOG = "QUESTIONDIALOG";
    static final String QUESTIONDESCRS = "QUESTIONDESCRS";
    static final String BUTTONDESCR = "BUTTONDESCR";
    static final String BUTTONREF = "BUTTONREF";
    static final String DESCRGROUP = "DESCRGROUP";
    static final String DESCRLIST = "DESCRLIST";
    static final String DESCRREF = "DESCRREF";
    static final String COMPDREF = "COMPDREF";
    static final String MENUBAR = "MENUBAR";
    static final String POPUPMENU = "POPUPMENU";
    static final String MENU = "MENU";
    static final String SUBMENU = "SUBMENU";
    static final String ITEMLIST = "ITEMLIST";
    static final String MENUITEM = "MENUITEM";
    static final String CHECKITEM = "CHECKITEM";
    static final String RADIOITEM = "RADIOITEM";
    static final String SEPARATOR = "SEPARATOR";
    static final String UI_ICON = "UI_ICON";
    static final String KEYNAME = "KEYNAME";
    /**
     * Names of the extra top-level elements this class understands. Each name, the first included,
     * is preceded by '|', so the whole string can be appended to an existing list of alternatives.
     */
    private static final String ROOTELEMENTS_EXT = "|UI_ICON|COMPDESCR|ERRORDIALOG|QUESTIONDIALOG|DESCRGROUP|MENU|MENUBAR|POPUPMENU";
    /**
     * DTD fragment describing exactly the elements and attributes that parseExtendedXMLObject and
     * its helpers read. Tags accepted here must stay in step with the tag checks below, because
     * any other child tag makes the parsers throw.
     */
    private static final String DTD_EXT = " <!ELEMENT UI_ICON EMPTY>\n <!ATTLIST UI_ICON\n           NAME ID #REQUIRED\n           KEYNAME NMTOKEN #REQUIRED>\n <!ELEMENT COMPDESCR (CLANGDESC*)>\n <!ATTLIST COMPDESCR\n           NAME ID #REQUIRED\n           TYPE NMTOKEN #IMPLIED\n           MAXLEN NMTOKEN #IMPLIED\n           COMMENT CDATA #IMPLIED\n           ORIENTATION NMTOKEN #IMPLIED\n           ICONREF IDREF #IMPLIED\n           HELPREF IDREF #IMPLIED>\n <!ELEMENT CLANGDESC ((TITLE|TITLEREF)?,(TOOLTIP|TOOLTIPREF)?,HELPURL?)>\n <!ATTLIST CLANGDESC\n           LANG NMTOKEN #IMPLIED\n           MNEMONIC NMTOKEN #IMPLIED>\n <!ELEMENT TITLE (#PCDATA)>\n <!ELEMENT TITLEREF EMPTY>\n <!ATTLIST TITLEREF\n           STRINGREF IDREF #REQUIRED>\n <!ELEMENT TOOLTIP (#PCDATA)>\n <!ELEMENT TOOLTIPREF EMPTY>\n <!ATTLIST TOOLTIPREF\n           STRINGREF IDREF #REQUIRED>\n <!ELEMENT HELPURL (#PCDATA)>\n <!ELEMENT ERRORDIALOG (DIALOGDESCRS+)>\n <!ATTLIST ERRORDIALOG\n           IGNOREABLE NMTOKEN #IMPLIED\n           NAME ID #REQUIRED>\n <!ELEMENT DIALOGDESCRS EMPTY>\n <!ATTLIST DIALOGDESCRS\n           POPUPDESCREF IDREF #REQUIRED\n           TITLEDESCREF IDREF #REQUIRED\n           MSGDESCREF IDREF #REQUIRED\n           OKAYDESCREF IDREF #REQUIRED\n           DETAILDESCREF IDREF #REQUIRED\n           DETAILTILEDESCREF IDREF #REQUIRED\n           LANG NMTOKEN #IMPLIED>\n <!ELEMENT QUESTIONDIALOG (QUESTIONDESCRS+)>\n <!ATTLIST QUESTIONDIALOG\n           IGNOREABLE NMTOKEN #IMPLIED\n           IGNOREVALUE NMTOKEN #IMPLIED\n           NAME ID #REQUIRED>\n <!ELEMENT QUESTIONDESCRS (BUTTONDESCR+)>\n <!ATTLIST QUESTIONDESCRS\n           POPUPDESCREF IDREF #REQUIRED\n           TITLEDESCREF IDREF #REQUIRED\n           MSGDESCREF IDREF #IMPLIED\n           LANG NMTOKEN #IMPLIED>\n <!ELEMENT BUTTONDESCR EMPTY>\n <!ATTLIST BUTTONDESCR\n           BUTTONREF IDREF #REQUIRED>\n <!ELEMENT DESCRGROUP ((COMPDESCR|DESCRREF),DESCRLIST)>\n <!ATTLIST DESCRGROUP\n           NAME ID #REQUIRED>\n <!ELEMENT DESCRLIST (COMPDESCR|DESCRREF)*>\n <!ELEMENT DESCRREF EMPTY>\n <!ATTLIST DESCRREF\n           COMPDREF IDREF #REQUIRED>\n <!ELEMENT MENU ((COMPDESCR|DESCRREF),ITEMLIST)>\n <!ATTLIST MENU\n           NAME ID #REQUIRED>\n <!ELEMENT MENUBAR ((COMPDESCR|DESCRREF)?,SUBMENU*)>\n <!ATTLIST MENUBAR\n           NAME ID #REQUIRED>\n <!ELEMENT POPUPMENU ((COMPDESCR|DESCRREF)?,ITEMLIST)>\n <!ATTLIST POPUPMENU\n           NAME ID #REQUIRED>\n <!ELEMENT SUBMENU ((COMPDESCR|DESCRREF),ITEMLIST)>\n <!ATTLIST SUBMENU\n           NAME NMTOKEN #IMPLIED>\n <!ELEMENT ITEMLIST (SUBMENU|MENUITEM|CHECKITEM|RADIOITEM|SEPARATOR)*>\n <!ELEMENT MENUITEM (COMPDESCR|DESCRREF)>\n <!ELEMENT CHECKITEM (COMPDESCR|DESCRREF)>\n <!ELEMENT RADIOITEM (COMPDESCR|DESCRREF)>\n <!ELEMENT SEPARATOR EMPTY>\n";

    /**
     * Registers a parsed dialog description under its message ID.
     */
    private static void addIgnoreableMessage(IgnoreableMessage imsg) {
        // A Boolean found here was left by setMessageIgnoreable before this message existed. Its
        // value is copied into the message, and the put below then replaces the placeholder with
        // the message object.
        Object obj = ignoreableMessages.get(imsg.getMsgID());
        if (obj instanceof Boolean)
            imsg.setIgnored(((Boolean) obj).booleanValue());
        // If the same message ID is registered twice, the later object replaces the earlier one in
        // the registry.
        ignoreableMessages.put(imsg.getMsgID(), imsg);
    }

    /**
     * Gets all ignoreable messages as structrure
     **/
    public static IgnoreableMessage[] getAllIgnoreableMessages() {
        // Collects only real messages and skips Boolean placeholders. The array order follows
        // Hashtable iteration and so is not defined.
        Vector vec = new Vector();
        for (Iterator vals = ignoreableMessages.values().iterator(); vals.hasNext();) {
            Object val = vals.next();
            if (val instanceof IgnoreableMessage)
                vec.addElement(val);
        }
        IgnoreableMessage[] imsgs = new IgnoreableMessage[vec.size()];
        vec.copyInto(imsgs);
        return imsgs;
    }

    /**
     * Sets ignoreable status of a message
     *
     * @param msgID Message ID
     * @param ignore TRUE: message ignored
     **/
    public static void setMessageIgnoreable(String msgID, boolean ignore) {
        // When the message is already registered, its flag is changed directly. Otherwise the
        // status is parked as a Boolean, which addIgnoreableMessage applies later.
        Object obj = ignoreableMessages.get(msgID);
        if (obj instanceof IgnoreableMessage)
            ((IgnoreableMessage) obj).setIgnored(ignore);
        else
            ignoreableMessages.put(msgID, Boolean.valueOf(ignore)); // memorize the status until the message
                                                                    // itself is registered
    }

    /**
     * Constructor
     **/
    protected JHelpStringTable() {
    }

    /**
     * Gets DTD definition as string that will be included in the DTD of the XML resource.
     * The basic class adds support for generic components
     **/
    public static String getExtendedDTD() {
        // Returns the fixed DTD fragment declared above; it has no per-instance state.
        return DTD_EXT;
    }

    /**
     * Gets additional rootknot DTD elements as string that will be included in the DTD of
     * the XML resource
     **/
    public static String getExtendedRootElements() {
        // The returned string begins with '|', so it extends a list rather than standing alone.
        return ROOTELEMENTS_EXT;
    }

    /**
     * Gets the document type
     *
     * @return document type
     **/
    public static String getDocumentType() {
        // Document type name that help string table XML resources are expected to declare.
        return HELPDOCTYPE;
    }

    /**
     * Parses an XML object
     *
     * @param stpp Parse parameters
     * @param elx Element to parse
     * @return TRUE: recognized by this parser, FALSE: unknow object
     **/
    public static boolean parseExtendedXMLObject(StringTableParseParams stpp, Element elx) throws Exception {
        // Dispatches on the tag name, and every recognized branch stores its result with setValue
        // under the element's NAME. For UI_ICON, the KEYNAME attribute is looked up as a Swing
        // UIManager icon key, and the icon (which may be null) is stored under NAME.
        if (UI_ICON.equals(elx.getTagName()))
            setValue(stpp, elx.getAttribute("NAME"), UIManager.getIcon(elx.getAttribute(KEYNAME)));
        else if (COMPDESCR.equals(elx.getTagName()))
            parseComponentDescription(stpp, elx);
        else if (DESCRGROUP.equals(elx.getTagName())) {
            // DESCRGROUP: takes one title description, given inline or by reference, plus a
            // DESCRLIST. An existing group under the same name is completed instead of being
            // recreated.
            JComponentDescriptionGroup jdg = null;
            String name = elx.getAttribute("NAME");
            Object obj = getValue(stpp, name);
            if (obj instanceof JComponentDescriptionGroup)
                jdg = (JComponentDescriptionGroup) obj;
            else
                jdg = new JComponentDescriptionGroup();
            // Children are handled in document order, so if several title entries appear, the last
            // one wins.
            NodeList nl = elx.getChildNodes();
            for (int i = 0; i < nl.getLength(); i++) {
                // Every child node is cast to Element, so the content must consist only of
                // elements.
                Element lex = (Element) nl.item(i);
                if (COMPDESCR.equals(lex.getTagName())) {
                    jdg.titleDescr = parseComponentDescription(stpp, lex);
                    // An inline description is marked as used under its own ID; a referenced
                    // description goes through getRefObject instead.
                    setObjectUsed(stpp, jdg.titleDescr.ID);
                }
                else if (DESCRREF.equals(lex.getTagName()))
                    jdg.titleDescr = (JComponentDescription) getRefObject(stpp, lex.getAttribute(COMPDREF), lex
                            .getOwnerDocument());
                else if (DESCRLIST.equals(lex.getTagName()))
                    jdg.descList = parseComponentDescriptionList(stpp, lex);
                else
                    throw new Exception("illegal tag name: " + lex.getNodeName());
            }
            // Stored after the loop, so the group is only recorded under its name if all children
            // parsed without an exception.
            setValue(stpp, name, jdg);
        }
        else if (ERRORDIALOG.equals(elx.getTagName())) {
            // ERRORDIALOG: builds an error message description from one or more DIALOGDESCRS
            // blocks, each of which references six component descriptions.
            JErrorMessageDescription jemd = null;
            String name = elx.getAttribute("NAME");
            String txt = elx.getAttribute(IGNOREABLE);
            // An absent IGNOREABLE attribute arrives as an empty string and means false. Otherwise
            // Boolean.valueOf applies, so "TRUE" or "true" gives true and any other text, such as
            // "yes", gives false.
            boolean ignoreable = (txt.length() > 0) ? Boolean.valueOf(txt).booleanValue() : false;
            Object obj = getValue(stpp, name);
            if (obj instanceof JErrorMessageDescription)
                jemd = (JErrorMessageDescription) obj;
            else
                jemd = new JErrorMessageDescription(stpp.tableClass.getName() + "#" + name, ignoreable);
            NodeList nl = elx.getChildNodes();
            for (int i = 0; i < nl.getLength(); i++) {
                Element lex = (Element) nl.item(i);
                if (DIALOGDESCRS.equals(lex.getTagName())) {
                    // LANG is lowercased before use, so "DE" and "de" count as the same language.
                    // Every non-empty value is added to stpp.langHash, whether or not it matches,
                    // so the set of languages seen is collected.
                    String lg = lex.getAttribute("LANG").toLowerCase();
                    if (lg.length() > 0)
                        stpp.langHash.add(lg);
                    // A block applies when it has no LANG or when LANG equals stpp.language.
                    // Matching blocks are applied in order, so with no-LANG and then "de" blocks
                    // and language "de", the "de" references overwrite the generic ones.
                    if (lg.length() <= 0 || lg.equals(stpp.language)) {
                        jemd.popupDescr = (JComponentDescription) getRefObject(stpp, lex
                                .getAttribute(POPUPDESCREF), lex.getOwnerDocument());
                        jemd.titleDescr = (JComponentDescription) getRefObject(stpp, lex
                                .getAttribute(TITLEDESCREF), lex.getOwnerDocument());
                        jemd.messageDescr = (JComponentDescription) getRefObject(stpp, lex.getAttribute(MSGDESCREF),
                                lex
                                        .getOwnerDocument());
                        jemd.okayDescr = (JComponentDescription) getRefObject(stpp, lex.getAttribute(OKAYDESCREF), lex
                                .getOwnerDocument());
                        jemd.detailDescr = (JComponentDescription) getRefObject(stpp, lex.getAttribute(DETAILDESCREF),
                                lex
                                        .getOwnerDocument());
                        jemd.detailTitleDescr = (JComponentDescription) getRefObject(stpp, lex
                                .getAttribute(DETAILTILEDESCREF), lex.getOwnerDocument());
                    }
                }
                else
                    throw new Exception("illegal tag name: " + lex.getNodeName());
            }
            // Stored and then registered as an ignoreable message, so a status set earlier through
            // setMessageIgnoreable is applied at this point.
            setValue(stpp, name, jemd);
            addIgnoreableMessage(jemd);
        }
        else if (QUESTIONDIALOG.equals(elx.getTagName())) {
            // QUESTIONDIALOG: like ERRORDIALOG, but its message reference is optional and it
            // carries a list of button descriptions.
            JQuestionDescription jqd = null;
            // Buttons from every matching QUESTIONDESCRS block build up in this one vector. A
            // generic block and a matching language block therefore both contribute their buttons,
            // in document order.
            Vector vec = new Vector();
            String name = elx.getAttribute("NAME");
            String txt = elx.getAttribute(IGNOREABLE);
            boolean ignoreable = (txt.length() > 0) ? Boolean.valueOf(txt).booleanValue() : false;
            txt = elx.getAttribute(IGNOREVALUE);
            // A missing IGNOREVALUE falls back to JQuestionDescription.DEFAULT_IGNOREVALUE. Text
            // that is not a number makes Integer.parseInt throw NumberFormatException out of this
            // method.
            int ignoreValue = (txt.length() > 0) ? Integer.parseInt(txt) : JQuestionDescription.DEFAULT_IGNOREVALUE;
            Object obj = getValue(stpp, name);
            if (obj instanceof JQuestionDescription)
                jqd = (JQuestionDescription) obj;
            else
                jqd = new JQuestionDescription(stpp.tableClass.getName() + "#" + name, ignoreValue, ignoreable);
            NodeList nl = elx.getChildNodes();
            for (int i = 0; i < nl.getLength(); i++) {
                Element lex = (Element) nl.item(i);
                if (QUESTIONDESCRS.equals(lex.getTagName())) {
                    String lg = lex.getAttribute("LANG").toLowerCase();
                    if (lg.length() > 0)
                        stpp.langHash.add(lg);
                    if (lg.length() <= 0 || lg.equals(stpp.language)) {
                        jqd.popupDescr = (JComponentDescription) getRefObject(stpp, lex
                                .getAttribute(POPUPDESCREF), lex.getOwnerDocument());
                        jqd.titleDescr = (JComponentDescription) getRefObject(stpp, lex
                                .getAttribute(TITLEDESCREF), lex.getOwnerDocument());
                        // MSGDESCREF is optional, so when it is absent, any messageDescr from an
                        // earlier matching block or a reused object stays in place.
                        txt = lex.getAttribute(MSGDESCREF);
                        if (txt != null && txt.length() > 0)
                            jqd.messageDescr = (JComponentDescription) getRefObject(stpp, txt, lex.getOwnerDocument());
                        // Each button is resolved by its BUTTONREF through getRefObject, and any
                        // child other than BUTTONDESCR aborts the parse.
                        NodeList nl2 = lex.getChildNodes();
                        for (int j = 0; j < nl2.getLength(); j++) {
                            Element el2 = (Element) nl2.item(j);
                            if (BUTTONDESCR.equals(el2.getTagName()))
                                vec.addElement(getRefObject(stpp, el2.getAttribute(BUTTONREF), el2.getOwnerDocument()));
                            else
                                throw new Exception("illegal tag name: " + el2.getNodeName());
                        }
                    }
                }
                else
                    throw new Exception("illegal tag name: " + lex.getNodeName());
            }
            // The button array is rebuilt from this parse alone, so buttons held by a reused
            // description are dropped.
            jqd.buttonDescr = new JComponentDescription[vec.size()];
            vec.copyInto(jqd.buttonDescr);
            setValue(stpp, name, jqd);
            addIgnoreableMessage(jqd);
        }
        else if (MENUBAR.equals(elx.getTagName())) {
            // MENUBAR: an optional title description plus any number of SUBMENU children, which
            // become the bar's menus in document order.
            JMenuBarDescription jmbd = null;
            Vector vec = new Vector();
            String name = elx.getAttribute("NAME");
            Object obj = getValue(stpp, name);
            if (obj instanceof JMenuBarDescription)
                jmbd = (JMenuBarDescription) obj;
            else
                jmbd = new JMenuBarDescription();
            NodeList nl = elx.getChildNodes();
            for (int i = 0; i < nl.getLength(); i++) {
                Element lex = (Element) nl.item(i);
                if (COMPDESCR.equals(lex.getTagName())) {
                    jmbd.titleDescr = parseComponentDescription(stpp, lex);
                    setObjectUsed(stpp, jmbd.titleDescr.ID);
                }
                else if (DESCRREF.equals(lex.getTagName()))
                    jmbd.titleDescr = (JComponentDescription) getRefObject(stpp, lex.getAttribute(COMPDREF), lex
                            .getOwnerDocument());
                else if (SUBMENU.equals(lex.getTagName())) {
                    JMenuDescription refJmd = null;
                    // A submenu is looked up by its NAME attribute. An object of the right type
                    // already stored there is completed instead of being recreated, and afterwards
                    // that name is marked as used.
                    obj = getValue(stpp, lex.getAttribute("NAME"));
                    if (obj instanceof JMenuDescription)
                        refJmd = (JMenuDescription) obj;
                    vec.addElement(parseSubMenuDescription(stpp, lex, refJmd));
                    setObjectUsed(stpp, lex.getAttribute("NAME"));
                }
                else
                    throw new Exception("illegal tag name: " + lex.getNodeName());
            }
            // The menus array is replaced as a whole with the submenus found in this element.
            jmbd.menus = new JMenuDescription[vec.size()];
            vec.copyInto(jmbd.menus);
            setValue(stpp, name, jmbd);
        }
        else if (POPUPMENU.equals(elx.getTagName())) {
            // POPUPMENU has the same content model as a submenu, so a temporary JMenuDescription
            // is loaded with the popup's current title and items.
            JPopupMenuDescription jpmd = null;
            String name = elx.getAttribute("NAME");
            Object obj = getValue(stpp, name);
            if (obj instanceof JPopupMenuDescription)
                jpmd = (JPopupMenuDescription) obj;
            else
                jpmd = new JPopupMenuDescription();
            JMenuDescription jmd = new JMenuDescription();
            jmd.titleDescr = jpmd.titleDescr;
            jmd.menuItems = jpmd.menuItems;
            // The element is parsed with the submenu parser, and the completed title and items are
            // then copied back into the popup description.
            jmd = parseSubMenuDescription(stpp, elx, jmd);
            jpmd.titleDescr = jmd.titleDescr;
            jpmd.menuItems = jmd.menuItems;
            setValue(stpp, name, jpmd);
        }
        else if (MENU.equals(elx.getTagName())) {
            // MENU: jmd stays null unless a JMenuDescription is already stored under the name, and
            // in that case parseSubMenuDescription creates a new one.
            JMenuDescription jmd = null;
            String name = elx.getAttribute("NAME");
            Object obj = getValue(stpp, name);
            if (obj instanceof JMenuDescription)
                jmd = (JMenuDescription) obj;
            jmd = parseSubMenuDescription(stpp, elx, jmd);
            setValue(stpp, name, jmd);
        }
        else
            return false;
        // Reached only by the recognized tags. Any other tag returns false above without touching
        // stpp.
        return true;
    }

    /**
     * Parses an XML list of component descriptions
     *
     * @param stpp Parse parameters
     * @param elx Element to parse
     * @return Parsed list
     **/
    private static JComponentDescription[] parseComponentDescriptionList(StringTableParseParams stpp, Element elx)
            throws Exception {
        // Builds an array from inline COMPDESCR children and DESCRREF references, keeping document
        // order.
        Vector vec = new Vector();
        NodeList nl = elx.getChildNodes();
        int i;
        for (i = 0; i < nl.getLength(); i++) {
            Element lex = (Element) nl.item(i);
            if (COMPDESCR.equals(lex.getTagName())) {
                JComponentDescription jcd = parseComponentDescription(stpp, lex);
                vec.add(jcd);
                setObjectUsed(stpp, jcd.ID);
            }
            else if (DESCRREF.equals(lex.getTagName()))
                vec.add(getRefObject(stpp, lex.getAttribute(COMPDREF), lex.getOwnerDocument()));
            else
                throw new Exception("illegal tag name: " + lex.getNodeName());
        }
        JComponentDescription[] jcds = new JComponentDescription[vec.size()];
        // Every entry, referenced ones included, is marked as used by its ID. Inline entries are
        // therefore marked twice, once here and once in the loop above.
        for (i = 0; i < vec.size(); i++) {
            jcds[i] = (JComponentDescription) vec.elementAt(i);
            setObjectUsed(stpp, jcds[i].ID);
        }
        return jcds;
    }

    /**
     * Parses an XML submenu
     *
     * @param stpp Parse parameters
     * @param elx Element to parse
     * @param defDescr Defaukt description to be completed with parsing; a new one is created
     * if null
     **/
    private static JMenuDescription parseSubMenuDescription(StringTableParseParams stpp, Element elx,
            JMenuDescription defDescr) throws Exception {
        // Completes the given description, or a new one when defDescr is null, and returns it.
        JMenuDescription jmd = (defDescr != null) ? defDescr : new JMenuDescription();
        Vector vec = new Vector();
        // The title is taken from a COMPDESCR or DESCRREF child, and the last one in document
        // order wins. The ITEMLIST children fill menuItems.
        NodeList nl = elx.getChildNodes();
        for (int i = 0; i < nl.getLength(); i++) {
            Element lex = (Element) nl.item(i);
            if (COMPDESCR.equals(lex.getTagName())) {
                jmd.titleDescr = parseComponentDescription(stpp, lex);
                setObjectUsed(stpp, jmd.titleDescr.ID);
            }
            else if (DESCRREF.equals(lex.getTagName()))
                jmd.titleDescr = (JComponentDescription) getRefObject(stpp, lex.getAttribute(COMPDREF), lex
                        .getOwnerDocument());
            else if (ITEMLIST.equals(lex.getTagName())) {
                NodeList nl2 = lex.getChildNodes();
                for (int j = 0; j < nl2.getLength(); j++) {
                    Element lex2 = (Element) nl2.item(j);
                    Object item = null;
                    // Nested submenus recurse into this method. A nested SUBMENU whose NAME is not
                    // set is looked up under the empty string.
                    if (SUBMENU.equals(lex2.getTagName())) {
                        JMenuDescription refJmd = null;
                        Object obj = getValue(stpp, lex2.getAttribute("NAME"));
                        if (obj instanceof JMenuDescription)
                            refJmd = (JMenuDescription) obj;
                        item = parseSubMenuDescription(stpp, lex2, refJmd);
                        setObjectUsed(stpp, lex2.getAttribute("NAME"));
                    }
                    else if (MENUITEM.equals(lex2.getTagName()))
                        item = parseMenuItem(JComponentDescription.MTYPE_ITEM, stpp, lex2);
                    else if (CHECKITEM.equals(lex2.getTagName()))
                        item = parseMenuItem(JComponentDescription.MTYPE_CHECKITEM, stpp, lex2);
                    else if (RADIOITEM.equals(lex2.getTagName()))
                        item = parseMenuItem(JComponentDescription.MTYPE_RADIOITEM, stpp, lex2);
                    else if (SEPARATOR.equals(lex2.getTagName()))
                        item = null; // a null entry stands for a separator
                    else
                        throw new Exception("illegal tag name: " + lex2.getNodeName());
                    // Each ITEMLIST child adds exactly one slot, so a SEPARATOR leaves a null at
                    // its position. Code that reads menuItems must handle null entries.
                    vec.add(item);
                }
            }
            else
                throw new Exception("illegal tag name: " + lex.getNodeName());
        }
        // menuItems is an Object[] holding JMenuDescription entries for submenus,
        // JComponentDescription entries for items, and null entries for separators. It replaces
        // any earlier item list, and with several ITEMLIST children only the items of the last one
        // remain.
        jmd.menuItems = vec.toArray();
        return jmd;
    }

    /**
     * Parses an XML menu item
     *
     * @param mtype Menu item type: 0 normal item, 1 check item, 2 radio item
     * @param stpp Parse parameters
     * @param elx Element to parse
     **/
    private static JComponentDescription parseMenuItem(int mtype, StringTableParseParams stpp, Element elx)
            throws Exception {
        // Returns the description of the last COMPDESCR or DESCRREF child, or null when the
        // element has no children.
        JComponentDescription jcd = null;
        NodeList nl = elx.getChildNodes();
        for (int i = 0; i < nl.getLength(); i++) {
            Element lex = (Element) nl.item(i);
            if (COMPDESCR.equals(lex.getTagName())) {
                jcd = parseComponentDescription(stpp, lex);
                // The item type is set on the parsed description, which setObjectUsed then marks
                // as used.
                jcd.MenuItemType = mtype;
                setObjectUsed(stpp, jcd.ID);
            }
            else if (DESCRREF.equals(lex.getTagName())) {
                jcd = (JComponentDescription) getRefObject(stpp, lex.getAttribute(COMPDREF), lex.getOwnerDocument());
                // The type is written onto the referenced object itself, so it applies wherever
                // that same description object is used.
                jcd.MenuItemType = mtype;
            }
            else
                throw new Exception("illegal tag name: " + lex.getNodeName());
        }
        return jcd;
    }

    /**
     * Parses an XML component description
     *
     * @param stpp Parse parameters
     * @param elx Element to parse
     **/
    private static JComponentDescription parseComponentDescription(StringTableParseParams stpp, Element elx)
            throws Exception {
        // If the parse state already holds a JComponentDescription under this NAME, that object is
        // updated in place; otherwise a new one is created.
        String name = elx.getAttribute("NAME");
        Object obj = getValue(stpp, name);
        JComponentDescription jcd;
        if (obj instanceof JComponentDescription)
            jcd = (JComponentDescription) obj;
        else
            jcd = new JComponentDescription();
        jcd.ID = name;
        // Orientation is uppercased before matching, so "left" selects LEFT. An empty attribute
        // leaves the current orientation unchanged, and any other text throws an exception.
        String s = elx.getAttribute(ORIENTATION).toUpperCase();
        if (s.length() > 0) {
            // orientation codes: 0 default/center, 1 top, 2 left, 3 bottom, 4 right
            if (DEFAULT.equals(s))
                jcd.Orientation = JComponentDescription.DEFAULT;
            else if (CENTER.equals(s))
                jcd.Orientation = JComponentDescription.CENTER;
            else if (TOP.equals(s))
                jcd.Orientation = JComponentDescription.TOP;
            else if (LEFT.equals(s))
                jcd.Orientation = JComponentDescription.LEFT;
            else if (BOTTOM.equals(s))
                jcd.Orientation = JComponentDescription.BOTTOM;
            else if (RIGHT.equals(s))
                jcd.Orientation = JComponentDescription.RIGHT;
            else
                throw new Exception("illegal orientation: " + s);
        }
        // An ICONREF is resolved through getRefObject and cast to Icon, which typically points at
        // a stored UI_ICON.
        s = elx.getAttribute(ICONREF);
        if (s.length() > 0)
            jcd.TitleIcon = (Icon) getRefObject(stpp, s, elx.getOwnerDocument());
        // HELPREF copies the tooltip and help URL from another description. Because this runs
        // before the CLANGDESC children are read, a TOOLTIP or HELPURL in a matching language
        // block overrides the copied values.
        s = elx.getAttribute(HELPREF);
        if (s.length() > 0) {
            JComponentDescription refjcd = (JComponentDescription) getRefObject(stpp, s, elx.getOwnerDocument());
            jcd.Tooltip = refjcd.Tooltip;
            jcd.OnlineHelp = refjcd.OnlineHelp;
        }
        NodeList nl = elx.getChildNodes();
        for (int i = 0; i < nl.getLength(); i++) {
            Element lex = (Element) nl.item(i);
            if (CLANGDESC.equals(lex.getTagName())) {
                // The language rules match the dialog blocks: LANG is lowercased and recorded, and
                // a block is used when LANG is empty or equals stpp.language. Later matching
                // blocks overwrite earlier ones.
                String lg = lex.getAttribute("LANG").toLowerCase();
                if (lg.length() > 0)
                    stpp.langHash.add(lg);
                if (lg.length() <= 0 || lg.equals(stpp.language)) {
                    // Only the first character of MNEMONIC is kept, so "File" gives 'F'.
                    s = lex.getAttribute("MNEMONIC");
                    if (s.length() > 0)
                        jcd.Mnemonic = s.charAt(0);
                    // Inline TITLE or TOOLTIP text and their STRINGREF variants write the same
                    // field, so whichever comes last wins.
                    NodeList nl2 = lex.getChildNodes();
                    for (int j = 0; j < nl2.getLength(); j++) {
                        Element el2 = (Element) nl2.item(j);
                        if (TITLE.equals(el2.getTagName()))
                            jcd.Title = DOMReader.getElementText(el2);
                        else if (TITLEREF.equals(el2.getTagName()))
                            jcd.Title = (String) getRefObject(stpp, el2.getAttribute(STRINGREF), el2.getOwnerDocument());
                        else if (TOOLTIP.equals(el2.getTagName()))
                            jcd.Tooltip = DOMReader.getElementText(el2);
                        else if (TOOLTIPREF.equals(el2.getTagName()))
                            jcd.Tooltip = (String) getRefObject(stpp, el2.getAttribute(STRINGREF), el2
                                    .getOwnerDocument());
                        else if (HELPURL.equals(el2.getTagName()))
                            jcd.OnlineHelp = getURL(stpp, DOMReader.getElementText(el2));
                        else
                            throw new Exception("illegal tag name: " + el2.getNodeName());
                    }
                }
            }
            else
                throw new Exception("illegal tag name: " + lex.getNodeName());
        }
        // Stored under its ID, so a later element with the same NAME will find and update this
        // same object.
        setValue(stpp, jcd.ID, jcd);
        return jcd;
    }

    /**
     * Gets an online help URL
     *
     * @param stpp Parse parameters
     * @param path Resource path, optionally followed by a '#' anchor
     * @return URL
     **/
    private static URL getURL(StringTableParseParams stpp, String path) throws Exception {
        // A null or empty path returns null without logging.
        URL url = null;
        if (path != null && path.length() > 0) {
            int inx = path.indexOf('#');
            // The part before '#' is looked up as a class resource, and the anchor is then
            // resolved against that URL. For example, "intro.html#top" finds
            // intro.html and yields that URL with "#top". If the resource is missing, the null
            // base makes new URL throw MalformedURLException instead of reaching the log below.
            if (inx >= 0) {
                url = stpp.tableClass.getResource(path.substring(0, inx));
                url = new URL(url, path.substring(inx));
            }
            else
                url = stpp.tableClass.getResource(path);
            // Logs when the resource lookup found nothing. The method still returns null, so
            // callers receive a null OnlineHelp instead of an exception.
            if (url == null)
                LogCategories.DATA.fatalT(loc, "getURL", "failed to get help resource: {0}", new Object[] { path });
        }
        return url;
    }
}
