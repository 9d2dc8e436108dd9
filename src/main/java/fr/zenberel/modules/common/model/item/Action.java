package fr.zenberel.modules.common.model.item;

/** What the host does with the data model that a module screen redirects to. */
public class Action {
}
