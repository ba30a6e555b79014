package app.common;

import java.util.Hashtable;

/**
 * Checks values against the rules kept per key. A rule is an array whose first element names it;
 * "NON_EMPTY" refuses a null or empty value.
 */
public class RuleEngine {

	/**
	 * keys and values are parallel arrays, and checking stops at the first key that fails. A key
	 * with no rules passes.
	 */
	public Response evaluate(String[] keys, String[] values, Hashtable rules) {
		for (int i = 0; i < keys.length; i++) {
			Object[] keyRules = (Object[]) rules.get(keys[i]);
			for (int j = 0; keyRules != null && j < keyRules.length; j++) {
				// Only element 0 of each rule is read. Rule names other than NON_EMPTY always
				// pass.
				Object rule = ((Object[]) keyRules[j])[0];
				if ("NON_EMPTY".equals(rule) && (values[i] == null || values[i].isEmpty())) {
					return new Response(false, keys[i] + " Should Not Be Empty!", null);
				}
			}
		}
		return new Response(true, "", null);
	}
}
