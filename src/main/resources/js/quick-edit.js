// Quick edit: clicking a calc value asks for a new formula and saves it through QuickEditResource.
AJS.toInit(function($) {
	$(document).on('click', 'span[qcm-macro-id]', function() {
		var span = $(this);
		var formula = window.prompt('Formula', decodeURIComponent(span.attr('qcm-formula').replace(/\+/g, ' ')));
		if (formula === null) {
			return;
		}
		$.ajax({
			url: AJS.contextPath() + '/rest/qcalcmacro/1.0/formula',
			type: 'PUT',
			contentType: 'application/json',
			data: JSON.stringify({ pageId: AJS.params.pageId, macroId: span.attr('qcm-macro-id'), formula: formula })
		}).done(function() {
			window.location.reload();
		}).fail(function(xhr) {
			window.alert('Quick edit failed: HTTP ' + xhr.status);
		});
	});
});
