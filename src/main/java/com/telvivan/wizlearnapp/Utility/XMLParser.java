package com.telvivan.wizlearnapp.Utility;

import android.util.Log;

import com.telvivan.wizlearn.annotation.FieldExclude;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Fills objects of a class from the server's XML: each element named after the class is one
 * object, and each of its child elements sets the field of the same name (String, int or
 * boolean). Static fields and fields marked @FieldExclude are left alone.
 */
public class XMLParser {
    private static final String TAG = "XMLParser";
    private static XMLParser parser;

    public static XMLParser getInstance() {
        if (parser == null) {
            parser = new XMLParser();
        }
        return parser;
    }

    /**
     * The objects in the XML, in document order: an empty list when it holds none, null when it
     * can't be read.
     */
    public Object startParsing(Class<?> cls, String xml) {
        ArrayList<Object> objects = new ArrayList<Object>();
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            Element root = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
            NodeList records = root.getElementsByTagName(cls.getSimpleName());
            for (int i = 0; i < records.getLength(); i++) {
                objects.add(fill(cls, records.item(i).getChildNodes()));
            }
        } catch (Exception e) {
            Log.v(TAG, e.toString());
            return null;
        }
        return objects;
    }

    private Object fill(Class<?> cls, NodeList children) throws Exception {
        Object object = cls.newInstance();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            Field field;
            try {
                field = cls.getDeclaredField(child.getNodeName());
            } catch (NoSuchFieldException e) {
                continue;
            }
            if (Modifier.isStatic(field.getModifiers()) || field.isAnnotationPresent(FieldExclude.class)) {
                continue;
            }
            field.setAccessible(true);
            String text = child.getTextContent().trim();
            if (field.getType() == int.class) {
                field.setInt(object, text.length() == 0 ? 0 : Integer.parseInt(text));
            } else if (field.getType() == boolean.class) {
                field.setBoolean(object, Boolean.parseBoolean(text));
            } else {
                field.set(object, text);
            }
        }
        return object;
    }
}
