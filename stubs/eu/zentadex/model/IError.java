// Stand-in for the fiscal library's marker of an error part of a reply, not in the tree.
package eu.zentadex.model;

public interface IError {
}
