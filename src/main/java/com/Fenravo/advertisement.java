/*
 * Holds one ad's four fields as package-visible strings.
 */
package com.Fenravo;

/**
 * One ad from the server's getad reply: the campaign id, its type ("u" a URL, "v" a video, else
 * HTML), its content and the page id it was asked for.
 */
public class advertisement {
	String id;
	String type;
	String content;
	String pid;
}
