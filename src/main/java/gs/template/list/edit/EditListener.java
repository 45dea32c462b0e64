/*
 * Empty interface that declares no methods for implementers to supply.
 */
package gs.template.list.edit;

public interface EditListener {
}
