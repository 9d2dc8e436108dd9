package fr.zenberel.modules.common.model.item;

/** What a module screen redirects to, handed to its host with redirectDataModel. */
public class BaseItem {
}
