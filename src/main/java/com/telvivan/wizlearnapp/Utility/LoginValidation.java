/*
 * Lets login proceed only for a reply list of at least three entries whose first entry is True in
 * any letter case.
 */
package com.telvivan.wizlearnapp.Utility;

import java.util.ArrayList;

public class LoginValidation {
    public static boolean saveAndEnter(ArrayList<String> login){
        return login.size() >= 3 && login.get(0).equalsIgnoreCase("True");
    }

    public void Enter(){
    }
}
