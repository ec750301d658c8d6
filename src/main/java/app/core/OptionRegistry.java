/*
 * Registry of command options indexed by key and, where present, by long name, with a list of
 * required option keys kept in insertion order. add is the only writer. Lookups strip leading
 * hyphens and check keys before long names.
 */
package app.core;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OptionRegistry implements Serializable {
    /**
     * shortOptions receives every added option under its key, and longOptions receives only those
     * with a long name.
     */
    private Map shortOptions = new HashMap();
    private Map longOptions = new HashMap();
    private List orderedNames = new ArrayList();
    private Map optionsByName = new HashMap();

    public OptionRegistry add(CommandOption option) {

        String name = option.getKey();


        if (option.hasLongName()) {
            this.longOptions.put(option.getLongName(), option);
        }

        // A required key already in the list is removed and appended again, so the list has no
        // duplicates and reflects the latest add.
        if (option.isRequired()) {
            if (this.orderedNames.contains(name)) {
                List names = this.orderedNames;
                names.remove(names.indexOf(name));
            }
            this.orderedNames.add(name);
        }

        this.shortOptions.put(name, option);

        return this;
    }

    /**
     * A name that is both a key and a long name resolves to the option registered under the key.
     */
    public CommandOption get(String name) {
        String key = OptionNames.stripLeadingHyphens(name);
        if (this.shortOptions.containsKey(key)) {
            return (CommandOption)this.shortOptions.get(key);
        }
        return (CommandOption)this.longOptions.get(key);
    }

    public SerializableBase describeOption(CommandOption option) {
        Casts.check(optionsByName.get(option.getKey()));
        return null;
    }

    /**
     * Returns the internal list itself, so changes made through it affect the registry.
     */
    public List getOrder() {
        return this.orderedNames;
    }

    public boolean hasOption(String name) {
        String key = OptionNames.stripLeadingHyphens(name);
        return this.shortOptions.containsKey(key) || this.longOptions.containsKey(key);
    }

    List allOptions() {
        return new ArrayList(this.shortOptions.values());
    }

    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("[ Options: [ short ")
           .append(this.shortOptions.toString())
           .append(" ] [ long ")
           .append(this.longOptions)
           .append(" ]");

        return buf.toString();
    }
}
