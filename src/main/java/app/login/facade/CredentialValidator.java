/*
 * Validates login credentials through a RuleEngine, pairing each value with a field key that the
 * rules table maps to a NON_EMPTY rule; one lazily created instance is shared.
 */
package app.login.facade;

import app.common.Response;
import app.common.RuleEngine;

import java.util.Hashtable;

public class CredentialValidator implements Validator {

    private RuleEngine engine = new RuleEngine();

    private static Validator instance;

    /**
     * Keyed by field name; each entry holds an array of rule arrays, and its keys must match those
     * used in validate.
     */
    private Hashtable rules = new Hashtable();

    // Initialising the validation rules storage
    private CredentialValidator() {
        rules.put("Username", new Object[] {
                new Object[] { "NON_EMPTY" }
        });
        rules.put("Password", new Object[] {
                new Object[] { "NON_EMPTY" }
        });
    }

    public static synchronized Validator getInstance()
    {
        if(instance == null) instance = new CredentialValidator();
        return instance;
    }


    @Override
    public Response validate(String username, String password) {
        String[] toValidateKeys   = new String[] { "Username", "Password" };
        String[] toValidateValues = new String[] { username, password };

        return engine.evaluate(toValidateKeys, toValidateValues, rules);
    }
}
