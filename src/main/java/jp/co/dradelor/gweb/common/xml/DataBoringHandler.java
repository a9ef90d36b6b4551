/*
 * Assembles DataBoring objects from SAX events. startDocument creates the result list and a text
 * buffer, startElement opens a new DataBoring on each GWEBBORING tag, characters collects element
 * text, and endElement passes that text to the setter whose name matches the closing tag.
 * getMessages then hands the finished list out after processing MACHINEID.
 */
package jp.co.dradelor.gweb.common.xml;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import jp.co.dradelor.gweb.data.common.DataBoring;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Builds one DataBoring per GWEBBORING element from its child elements. Matching uses the qualified
 * name, which DataEdit's parsers (not namespace-aware, so localName is empty) hand over.
 */
public class DataBoringHandler extends DefaultHandler {

    /**
     * Created in startDocument, so it is null until a parse has begun.
     */
    private List<DataBoring> datalist;

    private DataBoring currentData;

    /**
     * Text of the element now open, shared by characters, startElement and endElement.
     */
    private StringBuilder mElementContent;

    /**
     * Must be called after parsing, because datalist only exists once startDocument has run. Each
     * MACHINEID is replaced in place with DataXmlBase.SecurityElementEscape(value, 1), so every
     * call changes the stored objects again.
     */
    public List<DataBoring> getMessages() {

        if (this.datalist.size() > 0) {
            for(int i = 0; i< datalist.size(); i++){
                DataBoring di = this.datalist.get(i);
                di.setMACHINEID(DataXmlBase.SecurityElementEscape(di.getMACHINEID(),1));
                datalist.set(i, di);
            }

        }
        return this.datalist;
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);
        // SAX may split one element's text over several calls, so the pieces are appended rather
        // than assigned.
        mElementContent.append(ch, start, length);
    }

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        this.datalist = new ArrayList<DataBoring>();
        this.mElementContent = new StringBuilder();
    }

    @Override
    public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, name, attributes);
        if (name.equalsIgnoreCase("GWEBBORING")) {
            currentData = new DataBoring();
        }
        // Clearing on every start tag means only a leaf element's own text reaches endElement,
        // e.g. <MACHINEID>A1</MACHINEID> leaves "A1".
        mElementContent.setLength(0);
    }

    @Override
    public void endElement(String uri, String localName, String name) throws SAXException {
        super.endElement(uri, localName, name);
        if (currentData != null) {
            if (!name.equalsIgnoreCase("GWEBBORING")) {
                // The tag is compared case-insensitively with PROPERTY_NAMES, but the setter is
                // looked up with the exact spelling from PROPERTY_NAMES.
                for (int i = 0; i < DataBoring.PROPERTY_NAMES.length; i++) {
                    if (name.equalsIgnoreCase(DataBoring.PROPERTY_NAMES[i])) {
                        try {
                            // Call the matching setter by reflection
                            if (DataBoring.PROPERTY_TYPES[i] == String.class) {
                                Method method = currentData.getClass().getMethod(currentData.msetMethodProfix + DataBoring.PROPERTY_NAMES[i], String.class);
                                method.invoke(currentData, mElementContent.toString());
                                break;
                            } else if (DataBoring.PROPERTY_TYPES[i] == int.class) {
                                Method method = currentData.getClass().getMethod( currentData.msetMethodProfix + DataBoring.PROPERTY_NAMES[i], int.class);
                                // For "12" this calls the setter with 12; empty or non-numeric
                                // text throws NumberFormatException, which is caught below and
                                // leaves the field unchanged.
                                method.invoke(currentData, Integer.parseInt(mElementContent.toString()));
                                break;
                            }
                            // Properties typed other than String or int get no setter call.
                            break;
                        } catch(Exception e) {
                            e.printStackTrace();
                            break;
                        }
                    }
                }
            } else {
                // Only the closing GWEBBORING tag adds the object to the list.
                this.datalist.add(this.currentData);
            }
            mElementContent.setLength(0);
        }
    }
}
