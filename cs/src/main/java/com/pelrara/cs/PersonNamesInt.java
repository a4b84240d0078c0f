package com.pelrara.cs;

import java.util.HashMap;

import javax.servlet.jsp.PageContext;

/**
 * This interface defines the methods used by a LinksHelper to fully decompose the 
 * data associated with a person.
 */
public interface PersonNamesInt {
    
    /**
     * The member attribute name and PERSONTAG_KEY_DN share the string "persontagdn". The same
     * holds for the two "persontagstname" constants.
     */
    public static final String PERSONTAG_MEMBER_ATTRIBUTE_DN = "persontagdn";
    public static final String PERSONTAG_MEMBER_ATTRIBUTE_STNAME = "persontagstname";
    public static final String PERSONTAG_KEY_DISPLAYNAME = "persontagdisplayname";
    public static final String PERSONTAG_KEY_CN = "persontagcn";
    public static final String PERSONTAG_KEY_DN = "persontagdn";
    public static final String PERSONTAG_KEY_EMAIL = "persontagemail";
    public static final String PERSONTAG_KEY_STNAME = "persontagstname";
    /**
     * Key for a cached Member object. It is returned in place of the separate name keys.
     */
    public static final String PERSONTAG_KEY_MEMBER = "persontagmember";

    /**
     * Returns a HashMap with the names of a person, either as separate keys or as
     * a member object under the key PERSONTAG_KEY_MEMBER.
     */ 
    public abstract HashMap getPersonNames(PageContext pageContext, String displayName, String wmmid, String email, String ldapDN, String memberDN, String value, String body);
    
}
