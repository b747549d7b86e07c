package co.braveno.epos.integrationlib.di

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred

// Deferred root of the first registered owner, also returned when no owner is passed on
private var _firstDeferredRoot = CompletableDeferred<CompositionRootImpl>()

// Keep track of all distinct owner CompositionRootImpl one instance per owner
private var _compositionRoot = mutableMapOf<String, CompletableDeferred<CompositionRootImpl>>()

/**
 * Allows to access CompositionRootImpl instance to be later injected on demand
 * in other classes.
 *
 * @param owner - used to distinguish instances with different owners
 *
 * @return CompositionRootImpl instance stored as [Deferred]
 */
internal fun CompositionRootAccessor.compositionRoot(owner: String?): Deferred<CompositionRoot> =
  owner?.compositionRootForOwner() ?: _firstDeferredRoot

/**
 * Prepares the root accessor which later can be accessed in other classes to inject any dependencies
 * needed by the receiving classes
 *
 * @param root - root instance to be accessed
 */
internal fun prepareRootAccessor(root: CompositionRootImpl) {
  // Completing a deferred that is already complete has no effect, so the first root registered for
  // an owner is kept.
  root.owner.compositionRootForOwner().complete(root)
}

/**
 * Returns the owner's deferred, creating it if needed; the lock keeps check-and-insert atomic.
 */
private fun String.compositionRootForOwner(): CompletableDeferred<CompositionRootImpl> {
  synchronized(_compositionRoot) {
    return _compositionRoot.getOrPut(this) {
      // The first owner ever registered shares _firstDeferredRoot, so callers passing no owner
      // receive that root.
      if (_compositionRoot.isEmpty()) {
        _firstDeferredRoot
      } else {
        CompletableDeferred()
      }
    }
  }
}
