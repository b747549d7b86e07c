package co.braveno.epos.models.request
