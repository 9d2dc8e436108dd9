package fr.zenberel.modules.common.model.item;

import java.io.Serializable;

/** The network a module belongs to, passed to its screens as an argument. */
public class Network implements Serializable {
}
