/*
 * Declares a public class in this package with no members.
 */
package aobo.comm;

public class OpenSourceLegalDialog {
}
