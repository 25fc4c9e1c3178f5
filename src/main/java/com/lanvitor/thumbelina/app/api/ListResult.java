/*
 * Serializable generic class over element type T that declares no members.
 */
package com.lanvitor.thumbelina.app.api;

import java.io.Serializable;

public class ListResult<T> implements Serializable {
}
