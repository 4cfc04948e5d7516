/*
 * Holds one comment and builds a list of comments from the server's XML reply, taking each field
 * from the first matching child tag. Only parseXml4Item sets child, and isSent starts true for
 * comments read from the server.
 */
package com.telvivan.wizlearnapp.Objects;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * One comment on an announcement: its author's sign-in name, the name shown for them, the text
 * and when it was written (ISO).
 */
public class Comment {
    private int id;
    private String author;
    private String child;
    private String comment;
    private String createdDateStr;
    /**
     * True by default, so parsed comments count as sent.
     */
    private boolean isSent = true;

    /**
     * The comments of a reply such as
     * <ArrayOfComment><Comment><ID/><Author/><Child/><Message/><CreatedDate/></Comment></ArrayOfComment>,
     * in its order; null when it can't be read.
     */
    public static Vector<Comment> parseXml4Item(String xml) {
        Vector<Comment> comments = new Vector<Comment>();
        try {
            // getElementsByTagName finds Comment elements at any depth, in document order.
            NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml))).getDocumentElement().getElementsByTagName("Comment");
            for (int i = 0; i < nodes.getLength(); i++) {
                Element e = (Element) nodes.item(i);
                Comment c = new Comment();
                // A non-numeric ID throws, which makes the whole parse return null.
                c.setId(Integer.parseInt(text(e, "ID")));
                c.setAuthor(text(e, "Author"));
                c.child = text(e, "Child");
                c.setComment(text(e, "Message"));
                c.setCreatedDateStr(text(e, "CreatedDate"));
                comments.add(c);
            }
        } catch (Exception e) {
            // One bad entry discards every comment, not just that one.
            return null;
        }
        return comments;
    }

    private static String text(Element e, String tag) {
        // Takes the first matching descendant. A missing tag gives a null item and a
        // NullPointerException, which parseXml4Item turns into a null result.
        return e.getElementsByTagName(tag).item(0).getTextContent();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getChild() {
        return child;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getCreatedDateStr() {
        return createdDateStr;
    }

    public void setCreatedDateStr(String createdDateStr) {
        this.createdDateStr = createdDateStr;
    }

    public boolean isSent() {
        return isSent;
    }

    public void setSent(boolean isSent) {
        this.isSent = isSent;
    }
}
