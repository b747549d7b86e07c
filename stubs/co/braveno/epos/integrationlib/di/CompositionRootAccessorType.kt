// Stand-in for the ePOS integration library's CompositionRootAccessor marker interface (the library is
// not served); its extension functions are in CompositionRootAccessor.kt.
package co.braveno.epos.integrationlib.di

interface CompositionRootAccessor
