package com.torrerio.mapping;

/** The name the map controls look up by Class.forName for {@link NavigationFactory}. */
class q extends NavigationFactory {
}
