/*
 * Maps integer module codes 0 to 3 to display names, with None as the fallback, and derives
 * upper-case constant names from them.
 */
package app.sync.contract;

public class ModuleNames {
    public static String nameOf(int module) {
        switch (module) {
            case 0: return "All";
            case 1: return "Contacts";
            case 2: return "Opportunity";
            case 3: return "Calendar";
            default: return "None";
        }
    }

    public static String constantNameOf(int module) {
        // For example, 1 gives Contacts and then CONTACTS, and 9 gives NONE.
        return nameOf(module).toUpperCase().replace(' ', '_');
    }
}
