-- Deletes workflow {DATAFLOW_ID} with everything it holds: its data (FIDs, dimensions, data
-- elements, portfolios), its actors with their configs and formulas, and its own row.
DELETE f FROM fid f JOIN portfolio p ON f.portfolio_id = p.id WHERE p.dataflow_id = {DATAFLOW_ID};
DELETE d FROM data_dimension d JOIN portfolio p ON d.portfolio_id = p.id WHERE p.dataflow_id = {DATAFLOW_ID};
DELETE e FROM data_element e JOIN portfolio p ON e.portfolio_id = p.id WHERE p.dataflow_id = {DATAFLOW_ID};
DELETE FROM portfolio WHERE dataflow_id = {DATAFLOW_ID};
DELETE c FROM config c JOIN actor a ON c.actor_id = a.id WHERE a.dataflow_id = {DATAFLOW_ID};
DELETE x FROM config_expression x JOIN actor a ON x.actor_id = a.id WHERE a.dataflow_id = {DATAFLOW_ID};
DELETE FROM actor WHERE dataflow_id = {DATAFLOW_ID};
DELETE FROM dataflow WHERE id = {DATAFLOW_ID};
