// Stand-in for the Paper server API: an entity's value of one attribute (the server holds the implementation).
package org.bukkit.attribute;

public interface AttributeInstance {

    // The base value with modifiers applied (the stand-in has no modifiers).
    double getValue();
}
