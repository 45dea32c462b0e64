/*
 * Empty interface, implemented by MaterialEditBaseFragment, that declares no methods.
 */
package gs.template.list.edit;

public interface PreviewHost {
}
