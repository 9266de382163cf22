// Stand-in for the nend SDK's status codes (no registry reached here serves the SDK).
package net.nend.android;

public enum NendStatus {
	ERR_UNEXPECTED
}
