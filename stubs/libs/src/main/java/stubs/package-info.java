/** Stand-ins for Android libraries that no registry here serves; each file says what it stands in for. */
package stubs;
