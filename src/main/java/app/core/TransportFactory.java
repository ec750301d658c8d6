/*
 * Builds a Transport for a given DataSource and secure flag.
 */
package app.core;

public interface TransportFactory {
    Transport create(DataSource dataSource, boolean secure);
}
