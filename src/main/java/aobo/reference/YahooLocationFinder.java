/*
 * Callback that receives an address string through setAddressFromLatLng.
 */
package aobo.reference;

public interface YahooLocationFinder {
	void setAddressFromLatLng(String address);
}
